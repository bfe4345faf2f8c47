/*
 * Income reply whose Data holds six interest, principal and pending-return amounts, all as
 * Strings, so any sum needs parsing first.
 */
package com.talreza.bean;

/**
 * 用户收益信息
 * 
 *
 */
public class CMUserIncomeInfo {

	public String state;
	public String errorInfo;
	public Data data;
	
	public class Data{
		public String recievedAmount;/** 已赚利息*/
		public String interestForNow;/** 当前应得利息*/
		public String interestOfLatestMonth;/** 月赚利息*/
		public String moneyForBack;
		public String interestForBack;/** 待回款利息*/
		public String principalForBack;/** 待回款本金*/
	}
	
}
