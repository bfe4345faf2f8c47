/*
 * Holds the bank choices offered when adding a card; data is a list, and each entry gives one
 * bank's acronym, code and Id.
 */
package com.talreza.bean;

import java.util.List;

//添加银行时银行列表的json数据
public class CMBankListInfo {
    public String state;
    public String errorInfo;
    public String versionCode;
    public List<Data> data;
    public class Data{
        public String BankAcronym;
        public String Bankcode;
        public String Id;
    }

}
