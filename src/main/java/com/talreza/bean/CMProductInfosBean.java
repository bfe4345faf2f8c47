/*
 * Holds a product-list response: data.rowCount is the total row count and data.productInfo the
 * entries. Each entry has the server's string fields plus two non-String fields, mill and
 * collectLog, whose values are set on the client.
 */
package com.talreza.bean;

import java.util.List;

/**
 * 产品列表
 */
public class CMProductInfosBean {
    public String state;
    public String errorInfo;
    public String versionCode;

    public Data data;
    public class Data{
        /**
         * A String; parse it before comparing with the number of entries loaded.
         */
        public String rowCount;//总行数
        public List<ProductInfo> productInfo;//列表
        public class ProductInfo{
            public String Attestation;
            public String shareCount;
            public String productId;
            public String DealCount;//认购人数
            public String investmentCycle;//投资周期
            public String isCollect;//是否被当前用户收藏
            public String Borrower;//借款人
            public String productType;//产品类型
            public String rateByYear;//年化利率
            public String productCode;//产品Code
            public String collectCount;//被收藏的数量
            public String productStatus;//产品状态
            public String endTime;//项目结束时间
            public String surplus;//剩余时间
            public String startTime;//项目开始时间
            public String ensureType;//担保类型
            public String productName;//产品名称
            public String repaymentType;//还款方式
            public String FinalRepDate;//到期还款日
            public String investmentMoneyTotal;//投资总额度
            public String PositionLevel;
            /**
             * Starts at -10 rather than the long default of 0, so an untouched entry can be told
             * apart from one that was set to 0.
             */
            public long mill=-10;
            
            /**
             * Defaults to false; it is a boolean kept alongside the String isCollect, and the two
             * are not linked here.
             */
            public boolean collectLog;
        }

    }
}
