package com.talreza.util;

/**
 * @Description: MD5(用于用户偏好文件名和手势密码),null按空串处理.
 */
public class MD5Util {

	public static String getMD5String(String str) {
		return CMMD5Utils.getMD5(str == null ? "" : str);
	}
}
