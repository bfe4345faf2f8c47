/*
 * Plain model of one product, with private fields behind getters and setters. It covers the
 * listing data (code, type, name, status, amounts, rate, cycle and repayment type) and social
 * counts such as favourites and recommended friends. Unlike the response beans it has no state,
 * errorInfo or data envelope.
 */
package com.talreza.bean;

//产品信息实体类
public class CMProductInfo {
    /**
     * The only boolean field; its accessors are isCollection and setCollection, so bean-style
     * tools see a property named collection.
     */
    private boolean isCollection;//是否被收藏
    private String collectionnum;//被收藏的次数
    private String recommendnumfriends;//推荐的好友数
    private String productCode;//产品的id

    private String productType;//产品类型
    private String productName;//产品名称
    private String productStatus;  //产品状态
    /**
     * A String whose unit can differ between entries, so check the unit before comparing it with
     * haveInvestAmount or totalAmount.
     */
    private String investmentMoneyTotal;//分为万元和元
    private String rateByYear;//年化率
    private String investmentCycle;//投资周期
    private String repaymentType;//还款方式
    private String haveInvestAmount;//已经投资的金额
    /**
     * Has no field comment and is read and written only through getTotalAmount and setTotalAmount.
     */
    private String totalAmount;


    /**
     * Accessors are not in field order; each getter returns its field unchanged and each setter
     * overwrites it without any check.
     */
    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }


    public String getInvestmentMoneyTotal() {
        return investmentMoneyTotal;
    }

    public void setInvestmentMoneyTotal(String investmentMoneyTotal) {
        this.investmentMoneyTotal = investmentMoneyTotal;
    }

    public String getRateByYear() {
        return rateByYear;
    }

    public void setRateByYear(String rateByYear) {
        this.rateByYear = rateByYear;
    }

    public String getInvestmentCycle() {
        return investmentCycle;
    }

    public void setInvestmentCycle(String investmentCycle) {
        this.investmentCycle = investmentCycle;
    }

    public String getRepaymentType() {
        return repaymentType;
    }

    public void setRepaymentType(String repaymentType) {
        this.repaymentType = repaymentType;
    }

    public String getHaveInvestAmount() {
        return haveInvestAmount;
    }

    public void setHaveInvestAmount(String haveInvestAmount) {
        this.haveInvestAmount = haveInvestAmount;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getProductStatus() {
        return productStatus;
    }

    public void setProductStatus(String productStatus) {
        this.productStatus = productStatus;
    }

    public String getRecommendnumfriends() {
        return recommendnumfriends;
    }

    public void setRecommendnumfriends(String recommendnumfriends) {
        this.recommendnumfriends = recommendnumfriends;
    }

    /**
     * The count is text; raising or lowering it needs parsing and formatting by the caller.
     */
    public String getCollectionnum() {
        return collectionnum;
    }

    public void setCollectionnum(String collectionnum) {
        this.collectionnum = collectionnum;
    }

    /**
     * Setting the flag does not change collectionnum, so the count has to be updated separately
     * when a favourite is toggled.
     */
    public boolean isCollection() {
        return isCollection;
    }

    public void setCollection(boolean isCollection) {
        this.isCollection = isCollection;
    }
}
