/*
 * Holds the borrower-detail response, with the borrower's profile nested as data.borrowerInfo.
 */
package com.talreza.bean;

/**
 * （借款人信息详情）返回的json数据
 */
public class CMBorrowerInfo {

    public String state;
    public String errorInfo;
    public Data data;
    public class Data{
        public BorrowerInfo borrowerInfo;
        public class BorrowerInfo{
            /**
             * Every profile value, including age and monthly income, is a String, so any numeric
             * use needs the caller to parse it.
             */
            public String sex;
            public String age;
            public String degree;
            public String officialTitle;
            public String incomeOfMonth;
            public String houseInfo;
            public String carsInfo;
            public String marriageInfo;
        }
    }
}
