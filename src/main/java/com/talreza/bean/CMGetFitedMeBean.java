/*
 * Holds the matched-product response, whose data carries only a productCode.
 */
package com.talreza.bean;

/**
 * 获取匹配的产品
 */
public class CMGetFitedMeBean {
    public String state;
    public String errodInfo;
    public String versionCode;
    public Data data;
    public class Data{
        public String productCode;
    }
}
