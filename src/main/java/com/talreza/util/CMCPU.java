/*
 * Mutable interest calculator. The required call order is: clean() first, which also creates the
 * monthly-details list (calculating without it fails on a null list), then the three inputs, then
 * one calculation, then the getters or showResult. Monthly payback pays interest on the original
 * principal only. Reinvesting adds accrued interest to the base. Both round each month's addition
 * to two decimals.
 */
package com.talreza.util;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * @Description: 计算收益
 */

public class CMCPU {
    double principal;//本金
    /**
     * Stored as a double; loops run while i < month, so 6.5 gives 7 iterations.
     */
    double month;//月份
    /**
     * A percentage, so 8 means 8% a year.
     */
    double rateByYear;//年利率
    double totalInterest;//总利息
    ArrayList<String> monthDetails;    //每个月的利息
    double totalMoney;//本息和

    public double getPrincipal() {
        return principal;
    }

    public void setPrincipal(double principal) {
        this.principal = principal;
    }

    public double getMonth() {
        return month;
    }

    public void setMonth(double month) {
        this.month = month;
    }

    public double getRateByYear() {
        return rateByYear;
    }

    public void setRateByYear(double rateByYear) {
        this.rateByYear = rateByYear;
    }

    public double getTotalInterest() {
        return totalInterest;
    }

    public void setTotalInterest(double totalInterest) {
        this.totalInterest = totalInterest;
    }

    public ArrayList<String> getMonthDetails() {
        return monthDetails;
    }

    public void setMonthDetails(ArrayList<String> monthDetails) {
        this.monthDetails = monthDetails;
    }

    public double getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(double totalMoney) {
        this.totalMoney = totalMoney;
    }


    /*注意在使用此模块之前一定要先清零,否则上次数据会保留在instance中*/
    public void clean() {
        // Reuses an existing list, so a list obtained earlier through getMonthDetails is emptied
        // as well.
        principal = 0;
        month = 0;
        rateByYear = 0;
        totalInterest = 0;
        if (monthDetails != null) {
            monthDetails.clear();
        } else {
            monthDetails = new ArrayList<String>();
        }
        totalMoney = 0;
    }

    /**
     * 月付息到期归还本金的收益计算
     **/
    public void doCalculateWithMonthlyPayBack() {

        // 把利息变成月的,每月利息算原始本金的利息
        double rateByMonth = rateByYear / 12 / 100;
        totalInterest = 0;
        totalMoney = make45number(principal, 2);

        // Example from main: 1000 at 8% is a monthly rate of 0.0066666667 at ten places, about
        // 6.6666667 per month. Adding 6.67 six times gives totalInterest 40.02 and totalMoney
        // 1040.02.
        for (int i = 0; i < month; i++) {
            double perMonthInterest = make45number(principal, 2) * make45number(rateByMonth, 10);
            String perMonthInterestStr = perMonthInterest + "";
            // Month entries keep the unrounded value; only the totals use the two-decimal figure.
            monthDetails.add(perMonthInterestStr);
            totalInterest = make45number(totalInterest, 2) + make45number(perMonthInterest, 2);
            totalMoney = make45number(totalMoney, 2) + make45number(perMonthInterest, 2);
        }

        this.setTotalInterest(totalInterest);
        this.setTotalMoney(totalMoney);
        this.setMonthDetails(monthDetails);
    }

    /**
     * 收益再投资
     **/
    public void doCalculateWithInvestAgain() {
        // 把利息变成月的
        double rateByMonth = rateByYear / 12 / 100;
        totalInterest = 0;
        totalMoney = make45number(principal, 2);

        for (int i = 0; i < month; i++) {
            // Month two of the example: (1000 + 6.67) × 0.0066666667 ≈ 6.711, counted as 6.71.
            double perMonthInterest = (make45number(principal, 2) + make45number(totalInterest, 2)) * make45number(rateByMonth, 10);
            String perMonthInterestStr = perMonthInterest + "";
            if (perMonthInterestStr != null) {
                monthDetails.add(perMonthInterestStr);
            }
            totalInterest = make45number(totalInterest, 2) + make45number(perMonthInterest, 2);
            totalMoney = make45number(totalMoney, 2) + make45number(perMonthInterest, 2);
        }

        this.setTotalInterest(totalInterest);
        this.setTotalMoney(totalMoney);
        this.setMonthDetails(monthDetails);
    }

    /**
     * 显示计算结果
     */
    public void showResult() {

        System.out.println("   。。。。。。。。。。。。。。。。。。。。。。。   ");
        System.out.println("输入：");
        System.out.println("投资金额：" + principal);
        System.out.println("利  息：" + rateByYear);
        System.out.println("月  数：" + month);
        System.out.println("   。。。。。。。。。。。。。。。。。。。。。。。  ");
        System.out.println("   计算结果：  ");
        System.out.println("本息和：" + totalMoney);
        System.out.println("总收益：" + totalInterest);
        // Prints the first entries of the list, so details left from an earlier run without
        // clean() would be shown instead of new ones.
        for (int i = 0; i < month; i++) {
            System.out.println("第" + (i + 1) + "月的收益是：" + monthDetails.get(i));
        }
        System.out.println("   。。。。。。。。。。。。。。。。。。。。。。。  ");
    }

    /**
     * 格式化double，四舍五入保留bit位小数
     **/
    public double make45number(double num, int bit) {
        // BigDecimal.valueOf goes through the double's decimal string, so 2.675 rounds half-up to
        // 2.68.
        return BigDecimal.valueOf(num).setScale(bit, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static void main(String[] arg) {
        CMCPU cpu = new CMCPU();
        cpu.clean();
        cpu.setPrincipal(1000);
        cpu.setMonth(6);
        cpu.setRateByYear(8);
        cpu.doCalculateWithMonthlyPayBack();
        cpu.showResult();

    }

}
