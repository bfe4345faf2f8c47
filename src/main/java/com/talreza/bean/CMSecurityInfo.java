/*
 * Security-info reply whose Data groups five sub-objects, each pairing a data string with a flag
 * string.
 */
package com.talreza.bean;

/**
 * 安全信息
 * 
 *
 */
public class CMSecurityInfo {

	public String state;
	public String errorInfo;
	public String versionCode;

	public Data data;
	public class Data{
		public nameSecurity NameSecurity;
		public phoneSecurity PhoneSecurity;
		public emailSecurity EmailSecurity;
		public payPwdSecurity PayPwdSecurity;
		public PWd Pwd;
		
		public class nameSecurity{
			public String data;
			public String isSecurity;
		}
		public class phoneSecurity{
			public String data;
			public String isSecurity;
		}
		public class emailSecurity{
			public String data;
			public String isSecurity;
		}
		public class payPwdSecurity{
			public String data;
			public String isSecurity;
		}
		/**
		 * Unlike the other four, this one names its flag Security rather than isSecurity, and its
		 * type and field are spelled PWd and Pwd.
		 */
		public class PWd{
			public String data;
			public String Security;
		}
	
	}
	
}
