/*
 * Password-change reply with state, error text, a string payload and a version code.
 */
package com.talreza.bean;

/**
 * 修改登录密码
 * 
 *
 */
public class CMResetPasswordBean {

	public String state;
	public String errorInfo;
	public String data;
	public String versionCode;
}
