/*
 * Holds the login response; data carries the user's nickName and uid.
 */
package com.talreza.bean;

/**
 * 登陆返回的json数据
 */
public class CMLoginBean {

    public String state;
    public String errorInfo;
    public String versionCode;

    public Data data;
    public class Data{

        public String nickName;
        public String uid;

    }
}
