package com.talreza.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * @Description: 启动推广对话框,布局由调用者设置.
 */
public class CMStartSpreadDialog extends Dialog {

	public CMStartSpreadDialog(Context context, int theme) {
		super(context, theme);
	}
}
