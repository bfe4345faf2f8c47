package com.talreza.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * @Description: 投资进度:已投比例=(总额-可投金额)/总额*100,取整(舍去小数),范围0~100.
 * 例:总额100000,可投40000 → 60. 输入为null、空、0或无法解析时为0.
 */
public class CMGetProgress {

	/**
	 * @param total   项目总额
	 * @param surplus 可投金额
	 * @return 进度条数值(0~100)
	 */
	public static int getProgress(String total, String surplus) {
		BigDecimal t = parse(total);
		BigDecimal s = parse(surplus);
		if (t == null || s == null || t.signum() <= 0) {
			return 0;
		}
		BigDecimal percent = t.subtract(s).multiply(new BigDecimal(100)).divide(t, 0, RoundingMode.DOWN);
		int p = percent.intValue();
		if (p < 0) {
			p = 0;
		} else if (p > 100) {
			p = 100;
		}
		return p;
	}

	/**
	 * @return 显示用的进度文字(不含"%",调用者自己加),与getProgress同值,如"60"
	 */
	public static String getResult(String total, String surplus) {
		return String.valueOf(getProgress(total, surplus));
	}

	// 去掉数字以外的字符(如"%"、","、"元"、空格)再解析,失败返回null
	private static BigDecimal parse(String str) {
		if (str == null) {
			return null;
		}
		String s = str.replaceAll("[^0-9.\\-]", "");
		if (s.length() == 0) {
			return null;
		}
		try {
			return new BigDecimal(s);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
