/*
 * Result of adding or removing a favourite; data is returned as a single string.
 */
package com.talreza.bean;

/**
 * 收藏或者取消收藏的实体类
 */
public class CMCollectOrCancel {
    public String state;
    public String data;
    public String errorInfo;
    public String versionCode;
}
