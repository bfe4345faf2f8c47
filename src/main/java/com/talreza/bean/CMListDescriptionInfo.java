/*
 * Describes one product category for a list: its type, guarantee type, promotion text, a new-user
 * flag and an amount, each behind a getter and a setter.
 */
package com.talreza.bean;

//ListProduct列表的功能描述信息
public class CMListDescriptionInfo {
    private String productType;     //产品类型
    private String securityType;     //担保类型
    private String promotionInfo;     //推广介绍
    private boolean hasNew;           //是否有新手专享
    /**
     * Kept as text, so it is shown as received; comparing amounts requires parsing first.
     */
    private String investmentAmount;   //投资金额

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getSecurityType() {
        return securityType;
    }

    public void setSecurityType(String securityType) {
        this.securityType = securityType;
    }

    public String getPromotionInfo() {
        return promotionInfo;
    }

    public void setPromotionInfo(String promotionInfo) {
        this.promotionInfo = promotionInfo;
    }

    /**
     * Named isHasNew because the field is hasNew; tools that map boolean properties by the is
     * prefix see this property as "hasNew".
     */
    public boolean isHasNew() {
        return hasNew;
    }

    public void setHasNew(boolean hasNew) {
        this.hasNew = hasNew;
    }

    public String getInvestmentAmount() {
        return investmentAmount;
    }

    public void setInvestmentAmount(String investmentAmount) {
        this.investmentAmount = investmentAmount;
    }

}
