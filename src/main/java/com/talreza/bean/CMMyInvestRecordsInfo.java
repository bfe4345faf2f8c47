/*
 * Summarises one investment type: total invested, total expected interest and number of
 * investments, all held as strings behind accessors.
 */
package com.talreza.bean;

//我的投资四种信息
public class CMMyInvestRecordsInfo {
    private String type;	//投资类型
    private String totalInvest;//总投资额度
    private String totalInterest;//总预期收益
    /**
     * A count stored as a String; parse it before doing any arithmetic with it.
     */
    private String countOfProduct;//投资笔数

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTotalInvest() {
        return totalInvest;
    }

    public void setTotalInvest(String totalInvest) {
        this.totalInvest = totalInvest;
    }

    public String getTotalInterest() {
        return totalInterest;
    }

    public void setTotalInterest(String totalInterest) {
        this.totalInterest = totalInterest;
    }

    public String getCountOfProduct() {
        return countOfProduct;
    }

    public void setCountOfProduct(String countOfProduct) {
        this.countOfProduct = countOfProduct;
    }
}
