/*
 * Groups the data for an order: the amount actually paid and the coupon responses chosen for it.
 */
package com.talreza.bean;

import java.util.List;

//下单信息
public class CMOrderInfo {
    private String moneyOfActuallyPaid;//实际支付额度，
    /**
     * The elements are whole CMCashCouponInfo responses, not single coupons; each coupon sits
     * inside its response's data.cashVolumeList.
     */
    private List<CMCashCouponInfo> list;//选择优惠券后返回的信息

    public String getMoneyOfActuallyPaid() {
        return moneyOfActuallyPaid;
    }

    public void setMoneyOfActuallyPaid(String moneyOfActuallyPaid) {
        this.moneyOfActuallyPaid = moneyOfActuallyPaid;
    }

    public List<CMCashCouponInfo> getList() {
        return list;
    }

    public void setList(List<CMCashCouponInfo> list) {
        this.list = list;
    }
}
