package com.talreza.bean;

/**
 * @Description: 查询开户行所需的银行卡信息.
 */
public class CMBankCardInfo {
	private String province;// 开户省份
	private String city;// 开户城市
	private String bankCode;// 银行编码

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getBankCode() {
		return bankCode;
	}

	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}
}
