/*
 * Holds the my-investments response that CMMyProductListAdapter reads: data.productlist supplies
 * one ProductList per row and rowCount gives the total.
 */
package com.talreza.bean;

import java.util.List;

/**
 * 我的投资列表，精品理财，三标，已结
 */
public class CMMyInvestInfo {
    public String state;
    public String errorInfo;
    public Data data;

    public class Data{
        public String rowCount;
        public List<ProductList> productlist;
        /**
         * The adapter formats investDate and dateOfRepayment with CMByteToString.formatStrTime and
         * compares state against the fixed labels 投标中 and 满标; the other fields it shows as plain
         * text.
         */
        public class ProductList{
            public String productType;//投资类型（精品理财或车贷标等）
            public String rateByYear;//年化率
            public String productName;//产品名称
            public String investType;//收益方式
            public String state;//订单状态
            public String investMoney;//投资额度
            public String productCode;//订单
            public String investDate;//下单时间
            public String investCircle;//投资周期
            public String dateOfRepayment;//到期还款日
            public String finalRepayment;//到期还款总额度
            public String interestForBack;//待收利息
            public String principalAndInterestForNow;//已收本息
            public String totalInterest;//预期收益
        }
    }

}
