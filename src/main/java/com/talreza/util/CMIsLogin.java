package com.talreza.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @Description: 读取登录状态和用户设置(只读,写入由各页面直接编辑SharedPreferences).
 */
public class CMIsLogin {

	/** 是否已登录,默认false */
	public static boolean isLogin(Context context) {
		return share(context).getBoolean("isLogin", false);
	}

	/** 用户id,未登录为"0" */
	public static String getUid(Context context) {
		return share(context).getString("uid", "0");
	}

	/** 登录密码的MD5,未登录为"token" */
	public static String getToken(Context context) {
		return share(context).getString("token", "token");
	}

	/** 用户名,未登录为"username" */
	public static String getUsername(Context context) {
		return share(context).getString("username", "username");
	}

	/** 是否接收推送,默认true */
	public static boolean getPush(Context context) {
		SharedPreferences sp = context.getSharedPreferences("PUSH", Context.MODE_PRIVATE);
		return sp.getBoolean("IsPush", true);
	}

	/** 当前用户的隐私(隐藏金额)开关,以uid为键,默认false */
	public static boolean getPrivacy(Context context) {
		SharedPreferences sp = context.getSharedPreferences("PRIVACY", Context.MODE_PRIVATE);
		return sp.getBoolean(getUid(context), false);
	}

	private static SharedPreferences share(Context context) {
		return context.getSharedPreferences("share", Context.MODE_PRIVATE);
	}
}
