package com.talreza.cmm;

/**
 *通知
 * 
 */
public class CMNotification {

}
