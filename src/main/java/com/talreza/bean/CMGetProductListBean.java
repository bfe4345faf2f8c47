/*
 * Holds the recommended product list: data is a list of entries giving product type, guarantee
 * type, minimum amount, spreadInfo and surplus, all as strings.
 */
package com.talreza.bean;

import java.util.List;

/**
 * 获取推荐产品列表Bean
 */
public class CMGetProductListBean {
    public String state;
    public String errorInfo;
    public String versionCode;
    public List<Data> data;
    public class Data{
        public String productType;
        public String ensureType;
        public String minAmount;
        public String spreadInfo;
        public String surplus;
    }
}
