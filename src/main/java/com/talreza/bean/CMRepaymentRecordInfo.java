/*
 * Holds a repayment-record reply: state and error text plus a Data payload of a row count and a
 * list of entries, all values kept as Strings.
 */
package com.talreza.bean;

import java.util.List;

/**
 * 回款记录
 * 
 *
 */
public class CMRepaymentRecordInfo {

	public String state;
	public String errorInfo;
	public Data data;
	
	public class Data{
		public String rowCount;
		public List<RecieveList> recieveList;

		public class RecieveList{
			public String status;
			public String borrowTitle;
			public String dateOfRepayment;/** 预计回款时间*/
			public String principal;/** 预计回款本金*/
			public String interest;/** 预计回款利息*/
			public String productCode;
		}
	}

}
