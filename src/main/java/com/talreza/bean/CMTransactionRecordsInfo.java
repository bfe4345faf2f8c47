/*
 * Transaction-record reply: Data holds a row count and a list of DealList entries with type, time,
 * product code, income, outcome and balance, all as Strings.
 */
package com.talreza.bean;

import java.util.List;

/**
 * 交易记录
 * 
 *
 */
public class CMTransactionRecordsInfo {

	public String state;
	public String errorInfo;
	public String versionCode;
	public Data data;
	public class Data{
		public String rowCount;
		public List<DealList>dealList;
		
		public class DealList{
			public String dealType;
			public String dealTime;
			public String productCode;
			public String income;
			public String outcome;
			public String moneyUseable;/** 可用余额*/
		}
	}
	
}
