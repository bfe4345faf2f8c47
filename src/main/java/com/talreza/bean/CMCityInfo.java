/*
 * City list response; data is a list of plain strings.
 */
package com.talreza.bean;

import java.util.List;

//市的json数据
public class CMCityInfo {

    public String state;
    public String errorInfo;
    public String versionCode;

    public List<String> data;
}
