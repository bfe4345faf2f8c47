/*
 * Holds a cash-coupon list under data.list, each item giving amount, expiry time, source and
 * status.
 */
package com.talreza.bean;

import java.util.List;

/**
 * 代金券返回Bean
 */
public class CMGetCashVolumeBean {
    public String state;
    public String errorInfo;
    public Data data;
    public class Data{
        public List<Lists> list;
        public class Lists{
            public String Amounts;
            /**
             * The lower-case closetime and status here differ from Closetime and Status in
             * CMCashCouponInfo, so the two beans cannot be used in place of each other.
             */
            public String closetime;
            public String Source;
            public String status;
        }
    }
}
