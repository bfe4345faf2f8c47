/*
 * Account reply whose Data holds three money amounts as Strings, so they must be parsed before any
 * arithmetic.
 */
package com.talreza.bean;

/**
 * 用户账户信息
 * 
 *
 */
public class CMUserAccountInfo {

	public String state;
	public String errorInfo;
	public Data data;
	
	public class Data{
		public String totalMoney;/** 总资产*/
		public String moneyFreezing;/** 冻结金额*/
		public String moneyUseable;/** 可用余额*/
	}
	
}
