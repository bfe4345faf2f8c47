package com.talreza.bean;

/**
 * @Description: 分享信息.
 */
public class CMShareInfo {
}
