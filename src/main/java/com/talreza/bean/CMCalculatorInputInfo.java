/*
 * Carries the investment calculator's inputs as strings through getter and setter pairs, with no
 * validation or conversion.
 */
package com.talreza.bean;

/**
 * 投资计算器实体
 */
public class CMCalculatorInputInfo {
    /**
     * Unlike the response beans, these fields are private and can be reached only through the
     * accessors below.
     */
    private String productType;//产品类型（无要求）
    /**
     * Amount, cycle and rate stay as entered text; any arithmetic must parse them first, and
     * nothing here checks that they are numeric or within range.
     */
    private String investAmount;//投资额
    private String investCycle;//投资周期
    private String annualInterestRate;//年利率
    private String investMethods;//还款方式

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getInvestAmount() {
        return investAmount;
    }

    public void setInvestAmount(String investAmount) {
        this.investAmount = investAmount;
    }

    public String getInvestCycle() {
        return investCycle;
    }

    public void setInvestCycle(String investCycle) {
        this.investCycle = investCycle;
    }

    public String getAnnualInterestRate() {
        return annualInterestRate;
    }

    public void setAnnualInterestRate(String annualInterestRate) {
        this.annualInterestRate = annualInterestRate;
    }

    public String getInvestMethods() {
        return investMethods;
    }

    public void setInvestMethods(String investMethods) {
        this.investMethods = investMethods;
    }
}
