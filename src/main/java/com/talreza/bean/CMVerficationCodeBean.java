/*
 * Verification-code reply: state, error text, a string payload and a version code.
 */
package com.talreza.bean;

/**
 * 验证码
 * 
 *
 */
public class CMVerficationCodeBean {

	public String state;
	public String errorInfo;
	public String data;
	public String versionCode;
}
