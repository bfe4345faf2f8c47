package com.talreza.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * @Description: 开户行选择对话框,布局由调用者设置.
 */
public class CMShowOpenBankNameDialog extends Dialog {

	public CMShowOpenBankNameDialog(Context context, int theme) {
		super(context, theme);
	}
}
