/*
 * Holds the user-name response, with the name at data.UserName.
 */
package com.talreza.bean;

/**
 * 获取用户名返回的json数据
 */
public class CMGetRealUserName {

    public String state;
    public String errorInfo;
    public String versionCode;
    public Data data;
    public class Data{
        public String UserName;
    }
}
