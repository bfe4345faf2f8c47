/*
 * Add-bank-card response; Data declares no fields, so only the status fields carry content.
 */
package com.talreza.bean;

//新增银行卡返回的json数据
public class CMAddBankCardResultInfo {
    public String state;
    public String errorInfo;
    public String versionCode;
    public Data data;
    public class Data{

    }
}
