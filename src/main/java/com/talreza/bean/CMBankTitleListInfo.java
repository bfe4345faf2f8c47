/*
 * Holds a bank list response whose entries carry acronym, full name, location city and province,
 * and code.
 */
package com.talreza.bean;

import java.util.List;

//银行列表返回的json数据
public class CMBankTitleListInfo {
    public String state;
    public String errorInfo;
    public Data data;
    /**
     * Unlike CMBankListInfo, the list sits one level down inside Data, and the response has no
     * versionCode field.
     */
    public class Data{
        public List<BankList> bankList;
        public class BankList{
            public String BankAcronym;
            public String BankName;
            public String LaSalleRoad;
            public String LocationCity;
            public String LocationProvince;
            public String Bankcode;
        }

    }
}
