package com.talreza.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * @Description: 现金券选择对话框,布局由调用者设置.
 */
public class CMCashCouponDialog extends Dialog {

	public CMCashCouponDialog(Context context, int theme) {
		super(context, theme);
	}
}
