package com.talreza.util;

/**
 * @Description: 全局标志.
 */
public class CMDefine {
	/** 分页请求进行中时为false,防止重复请求 */
	public static boolean canRequest = true;
}
