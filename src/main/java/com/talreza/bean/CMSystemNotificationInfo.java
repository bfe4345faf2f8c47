/*
 * System-notification reply: Data carries read and row counts as Strings and a list of NoticeList
 * entries.
 */
package com.talreza.bean;

import java.util.List;

/**
 * 系统通知
 * 
 *
 */
public class CMSystemNotificationInfo {

	public String state;
	public String errorInfo;
	public String versionCode;
	public Data data;	
	
	public class Data{
		public String readingCount;
		public String rowCount;
		public List<NoticeList> noticeList;
		
		public class NoticeList{
			public String ID;
			public String Theme;
			public String Content;
			public String Greeting;
			public String sendTime;
			/**
			 * isRead is text, while isOpen below is a real boolean that starts false.
			 */
			public String isRead;
			/** 通知列表点击事件标识*/
			public boolean isOpen;
			public String Uid;
		}
	}
	
}
