/*
 * Logout reply with state, error text, a string payload and a version code.
 */
package com.talreza.bean;

/**
 * 用户退出登录
 * 
 *
 */
public class CMUserLogoutInfo {

	public String state;
	public String errorInfo;
	public String data;
	public String versionCode;
	

}
