package com.talreza.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.talreza.bean.CMDeviceInfo;

/**
 * @Description: 采集设备信息.
 */
public class CMDevice {

	private static CMDevice device;
	private Context context;

	private CMDevice() {
	}

	public static synchronized CMDevice getInstance(Context context) {
		if (device == null) {
			device = new CMDevice();
		}
		if (context != null) {
			device.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}
		return device;
	}

	public CMDeviceInfo getDeviceMsg() {
		CMDeviceInfo info = new CMDeviceInfo();
		info.setRelease(notNull(Build.VERSION.RELEASE, "unknown"));
		info.setDeviceModel(notNull(Build.MODEL, "unknown"));
		String deviceId = null;
		String version = null;
		if (context != null) {
			try {
				deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		info.setDeviceId(notNull(deviceId, "unknown"));
		info.setSoftwareVersion(notNull(version, "1.1.2"));
		return info;
	}

	private static String notNull(String s, String def) {
		return (s == null || s.length() == 0) ? def : s;
	}
}
