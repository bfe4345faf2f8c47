package com.talreza.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * @Description: 修改密码结果对话框,布局由调用者设置.
 */
public class CMChangePasswordResultDialog extends Dialog {

	public CMChangePasswordResultDialog(Context context, int theme) {
		super(context, theme);
	}
}
