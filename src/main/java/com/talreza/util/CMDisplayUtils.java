package com.talreza.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * @Description: 屏幕尺寸(像素).
 */
public class CMDisplayUtils {

	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}
}
