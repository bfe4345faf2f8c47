/*
 * Holds the user's bank cards as data.bankCardList, one entry per card giving its CardID, bank
 * name, logo code, status, card number and owner Uid.
 */
package com.talreza.bean;

import java.util.List;

//我的银行卡返回的json数据
public class CMMyBankCardListInfo {

    public String state;
    public String errorInfo;
    public String versionCode;

    public Data data;
    public class Data{

        public List<BankCardList> bankCardList;

        public class BankCardList{
            /**
             * CardID is the value that tells cards apart; the other fields, such as bankName, can
             * repeat across entries.
             */
            public String CardID;//唯一的
            public String bankName;//银行名称
            public String CardLogo;//银行卡图片代码
            public String Status;//是否删除
            public String CardNumber;//银行卡号
            public String Uid;//用户UID

        }

    }
}
