package com.talreza.util;

import com.google.gson.Gson;

/**
 * @Description: json转bean.
 */
public class CMGsonUtils {

	private static final Gson gson = new Gson();

	/**
	 * @return 解析结果;json为null或格式不对时返回null
	 */
	public static <T> T jsonbean(String json, Class<T> cls) {
		if (json == null) {
			return null;
		}
		try {
			return gson.fromJson(json, cls);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
