/*
 * Holds the product-detail response; data.productInfoDetail gives one product's full set of
 * fields, including whether the current user has collected it.
 */
package com.talreza.bean;

/**
 * 产品详情返回的json数据
 */
public class CMProductInfoDetailBean {
        public String state;
        public String errorInfo;
        public String versionCode;

        /**
         * data is public and also has this getter and the setter below; both routes read and write
         * the same field.
         */
        public Data getData() {
            return data;
        }

        public void setData(Data data) {
            this.data = data;
        }

        public Data data;
        public class Data{
            public ProductInfoDetail productInfoDetail;
            /**
             * Has the same 21 fields as CMProductInfosBean.ProductInfo without mill and
             * collectLog, so a detail entry can be matched to a list entry by productCode or
             * productId.
             */
            public class ProductInfoDetail{
                public String collectCount;//收藏次数
                public String Attestation;
                public String shareCount;//分享次数
                public String productId;
                public String DealCount;//认购人数
                public String investmentCycle;//投资周期
                /**
                 * A String flag per user, unlike collectCount, which counts favourites across all
                 * users.
                 */
                public String isCollect;//该产品是否被当前用户收藏
                public String Borrower;//借款人
                public String productType;//产品类型
                public String rateByYear;//年化利率
                public String productCode;//产品号
                public String productStatus;//产品状态
                public String endTime;
                public String surplus;
                public String startTime;//项目开始时间
                public String ensureType;//担保类型
                public String productName;//产品名称
                public String repaymentType;//还款方式
                public String FinalRepDate;//到期还款日
                public String investmentMoneyTotal;//投标总金额
                public String PositionLevel;
            }
        }


}
