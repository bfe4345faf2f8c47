/*
 * Holds an investment-record response: data.rowCount gives the total count and data.investRecords
 * lists each record's investor, date, state, ID and amount.
 */
package com.talreza.bean;

import java.util.List;

/**
 * 投资记录
 */
public class CMRecordInvestBean {
    public String state;
    public String errorInfo;
    public String versionCode;
    public Data data;
    public class Data{
        public String rowCount;
        public List<InvestRecords> investRecords;
        public class InvestRecords{
            public String investPerson;
            public String investDate;
            public String investState;
            public String ID;
            /**
             * The amount is text, so totals over the records require parsing each value.
             */
            public String investMoney;
        }
    }
}
