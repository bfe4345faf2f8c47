package com.talreza.bean;

/**
 * 判断手机号是否存在Bean
 */
public class CMIsExistBean {
    public String state;
    /**
     * Existence comes back as a string in data, not a boolean.
     */
    public String data;
    public String errorInfo;
    public String versionCode;
}
