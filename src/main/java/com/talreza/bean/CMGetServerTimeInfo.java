/*
 * Server-time response; the time arrives as the string in data.
 */
package com.talreza.bean;

/**
 * 获取时间
 */
public class CMGetServerTimeInfo {
    public String state;
    public String data;
    public String errorInfo;
    public String versionCode;
}
