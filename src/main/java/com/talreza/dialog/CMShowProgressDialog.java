package com.talreza.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * @Description: 加载中对话框,布局由调用者设置.
 */
public class CMShowProgressDialog extends Dialog {

	public CMShowProgressDialog(Context context, int theme) {
		super(context, theme);
	}
}
