/*
 * Holds the usable cash-coupon response, with the coupons listed under data.cashVolumeList.
 */
package com.talreza.bean;

import java.util.List;

/**
 * 获取可用的代金券列表
 */
public class CMCashCouponInfo {
    public String state;
    public String errorInfo;
    public String versionCode;
    public Data data;

    public class Data{
        public List<CashVolumeList> cashVolumeList;
        public class CashVolumeList{
            public String Closetime;//过期时间
            public String Source;//代金券来源
            public String  Amounts;//代金券额度
            public String  Status;//代金券状态
            public String  VolumeId;
            /**
             * Unlike the String fields around it, this boolean can be flipped locally to track
             * which coupons are selected.
             */
            public boolean isChoice;//是否选择优惠券，默认为false 没选
        }
    }
}
