/*
 * Password-change result; data is a plain string rather than an object, next to the usual status
 * fields.
 */
package com.talreza.bean;

/**
 * 个人中心，找回密码成功返回
 */
public class CMChangePasswordBean {
    public String state;
    public String data;
    public String errorInfo;
    public String versionCode;
}
