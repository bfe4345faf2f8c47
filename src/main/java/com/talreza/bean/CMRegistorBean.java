/*
 * Registration response, shaped like CMLoginBean: data carries nickName and uid.
 */
package com.talreza.bean;

public class CMRegistorBean {
    public String state;
    public String errorInfo;
    public String versionCode;

    public Data data;
    public class Data{
        public String nickName;

        public String uid;

    }
}
