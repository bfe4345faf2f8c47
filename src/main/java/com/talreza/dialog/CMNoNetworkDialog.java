package com.talreza.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * @Description: 无网络对话框,布局由调用者设置.
 */
public class CMNoNetworkDialog extends Dialog {

	public CMNoNetworkDialog(Context context, int theme) {
		super(context, theme);
	}
}
