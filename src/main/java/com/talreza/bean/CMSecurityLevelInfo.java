/*
 * Holds four flag-and-value pairs for phone, real name, mail and withdrawal password, each behind
 * plain getters and setters that neither check nor link a flag to its value.
 */
package com.talreza.bean;

/**
 * 安全等级
 * 
 *
 */
public class CMSecurityLevelInfo {

	/** 是否认证了手机号；*/
	private boolean hasAuthPhone;
	/**
	 * Set independently of hasAuthPhone; nothing here keeps the flag and the number in step, so a
	 * true flag can sit beside a null number.
	 */
	private String phoneNumber;
	
	/** 是否实名认证；*/
	private boolean hasAuthName;
	private String realName;
	
	/** 是否绑定邮箱*/
	private boolean hasBindMail;
	private String mailNumber;
	
	/** 是否设置了提现密码*/
	private boolean hasSetWithdrawalsPsd;
	/**
	 * Private with no validation; like the other strings it stays null until its setter runs,
	 * while the boolean flags start false.
	 */
	private String withdrawalsPsd;
	
	public boolean isHasAuthPhone() {
		return hasAuthPhone;
	}
	public void setHasAuthPhone(boolean hasAuthPhone) {
		this.hasAuthPhone = hasAuthPhone;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	public boolean isHasAuthName() {
		return hasAuthName;
	}
	public void setHasAuthName(boolean hasAuthName) {
		this.hasAuthName = hasAuthName;
	}
	public String getRealName() {
		return realName;
	}
	public void setRealName(String realName) {
		this.realName = realName;
	}
	public boolean isHasSetWithdrawalsPsd() {
		return hasSetWithdrawalsPsd;
	}
	public void setHasSetWithdrawalsPsd(boolean hasSetWithdrawalsPsd) {
		this.hasSetWithdrawalsPsd = hasSetWithdrawalsPsd;
	}
	public String getWithdrawalsPsd() {
		return withdrawalsPsd;
	}
	public void setWithdrawalsPsd(String withdrawalsPsd) {
		this.withdrawalsPsd = withdrawalsPsd;
	}
	public boolean isHasBindMail() {
		return hasBindMail;
	}
	public void setHasBindMail(boolean hasBindMail) {
		this.hasBindMail = hasBindMail;
	}
	public String getMailNumber() {
		return mailNumber;
	}
	public void setMailNumber(String mailNumber) {
		this.mailNumber = mailNumber;
	}
	
	
}
