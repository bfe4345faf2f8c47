/*
 * Holds the signed-in user's summary: name, three balances as doubles, a safety level and several
 * interest and pending-return figures as Strings, each behind a plain getter and setter.
 */
package com.talreza.bean;

/**
 * 登录后用户信息
 * 
 *
 */
public class CMUserInfo {
	
	/**
	 * Read and written under this exact name by getAaaURL and setAaaURL; nothing here reads or
	 * checks its content.
	 */
	private String aaaURL;
	
	/** 当前用户名*/
	private String userName;
	
	/** 总资产；*/
	private double totalAssets;
	
 	/** 可用余额；*/
	private double availableBalance;
	
	/** 冻结余额*/
	private double frozenBalance;
	
	/** 安全等级；*/
	private String satety;
	
	
	/** 月赚利息*/
	private String interestOfLatestMonth;
	
	/** 当前应得利息*/
	private String interestForNow; 
	
	/** 待收回款*/
	private String moneyForBack;
	
	/** 待收利息*/
	private String interestForBack;
	
	/** 待收本金*/
	private String toCollectPrincipal;
	
	public String getAaaURL() {
		return aaaURL;
	}

	public void setAaaURL(String aaaURL) {
		this.aaaURL = aaaURL;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * The double fields start at 0.0 until set, so an unset user and a zero balance look the same.
	 */
	public double getTotalAssets() {
		return totalAssets;
	}

	/**
	 * No link is kept between the total, available and frozen amounts; each setter writes only its
	 * own field, e.g. setting available to 80 leaves total as it was.
	 */
	public void setTotalAssets(double totalAssets) {
		this.totalAssets = totalAssets;
	}

	public double getAvailableBalance() {
		return availableBalance;
	}

	public void setAvailableBalance(double availableBalance) {
		this.availableBalance = availableBalance;
	}

	public double getFrozenBalance() {
		return frozenBalance;
	}

	public void setFrozenBalance(double frozenBalance) {
		this.frozenBalance = frozenBalance;
	}

	/**
	 * Returns the text stored by setSatety; the name is spelled this way in both accessors.
	 */
	public String getSatety() {
		return satety;
	}

	public void setSatety(String satety) {
		this.satety = satety;
	}

	/**
	 * The interest and pending-return fields are Strings and stay null until set, unlike the
	 * double balances.
	 */
	public String getInterestOfLatestMonth() {
		return interestOfLatestMonth;
	}

	public void setInterestOfLatestMonth(String interestOfLatestMonth) {
		this.interestOfLatestMonth = interestOfLatestMonth;
	}

	public String getInterestForNow() {
		return interestForNow;
	}

	public void setInterestForNow(String interestForNow) {
		this.interestForNow = interestForNow;
	}

	public String getMoneyForBack() {
		return moneyForBack;
	}

	public void setMoneyForBack(String moneyForBack) {
		this.moneyForBack = moneyForBack;
	}

	public String getInterestForBack() {
		return interestForBack;
	}

	public void setInterestForBack(String interestForBack) {
		this.interestForBack = interestForBack;
	}

	public String getToCollectPrincipal() {
		return toCollectPrincipal;
	}

	public void setToCollectPrincipal(String toCollectPrincipal) {
		this.toCollectPrincipal = toCollectPrincipal;
	}

	
	
}
