/*
 * Province list response; data is a list of plain strings, shaped like CMCityInfo.
 */
package com.talreza.bean;

import java.util.List;

//省的json数据
public class CMProvincesInfo {
    public String state;
    public String errorInfo;
    public String versionCode;

    public List<String> data;
}
