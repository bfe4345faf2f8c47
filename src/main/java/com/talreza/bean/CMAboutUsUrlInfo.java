/*
 * Holds the about-us response: status and error fields, plus the aboutUS string nested under data.
 */
package com.talreza.bean;

//关于我们返回的json数据
public class CMAboutUsUrlInfo {
    public String state;
    public String errorInfo;
    public String versionCode;
    public Data data;
    public class Data{
        public String aboutUS;
    }

}
