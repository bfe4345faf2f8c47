/*
 * Audit-record reply parsed by CMProduct.getVerifyRecords; Data.verifyRecords lists entries of
 * item, state and pass date as Strings.
 */
package com.talreza.bean;

import java.util.List;

/**
 * 获取产品审核记录
 * 
 *
 */
public class CMVerifyRecordsBean {
	public String state;
	public String errorInfo;
	public String versionCode;
	public Data data;
	public class Data{
		public List<VerifyRecords>verifyRecords;
		
		public class VerifyRecords{
		public String  verifyItem  ;
	    public String  verifyState ;
		public String  passDate	;   
	    	
		}
	}
}
