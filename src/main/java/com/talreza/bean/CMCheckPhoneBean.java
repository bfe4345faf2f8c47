/*
 * Phone-check result with the same four string fields as CMChangePasswordBean.
 */
package com.talreza.bean;

/**
 * 个人中心，找回密码 验证手机号
 */
public class CMCheckPhoneBean {
    public String state;
    public String data;
    public String errorInfo;
    public String versionCode;
}
