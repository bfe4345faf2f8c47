/*
 * Stand-in for Umeng's push registrar (no registry serves it): no push service is reached, so the device
 * never gets a registration id and the app sends its own placeholder.
 */
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

	public static String getRegistrationId(Context context) {
		return "";
	}
}
