/*
 * Holds the featured-product response: data.rowCount gives the total row count and
 * data.productInfo lists the product entries, every value a String.
 */
package com.talreza.bean;

import java.util.List;

/**
 * 精品理财，跟业盈计划
 * */
public class CMHotProductBean {
    public String state;
    public String errorInfo;
    public String versionCode;
    public Data data;
    public class Data{
        /**
         * rowCount is a String, so it must be parsed before it can be compared with the size of
         * productInfo.
         */
        public String rowCount;//总行数
        public List<ProductInfo> productInfo;
        /**
         * Has the same 21 fields as CMProductInfosBean.ProductInfo, minus that class's mill and
         * collectLog, so the two can be mapped field by field.
         */
        public class ProductInfo{
            public String productId;
            public String DealCount;//认购人数
            public String investmentCycle;//投资周期
            /**
             * A String flag, not a boolean; callers compare it as text against whatever values the
             * server sends.
             */
            public String isCollect;//是否被收藏
            public String Borrower;//借款人
            public String productType;//产品类型
            public String rateByYear;//年化利率
            public String productCode;//产品Code
            public String collectCount;//被收藏的数量
            public String productStatus;//产品状态
            public String shareCount;//分享次数
            public String endTime;
            public String Attestation;
            public String surplus;
            public String startTime;//项目开始时间
            public String ensureType;//担保类型
            public String productName;//产品名称
            public String repaymentType;//还款方式
            public String FinalRepDate;//到期还款日
            public String investmentMoneyTotal;//投资额度
            public String PositionLevel;
        }

    }

}
