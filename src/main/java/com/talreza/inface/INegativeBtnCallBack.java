package com.talreza.inface;

import android.content.DialogInterface;

/**
 * @Description: 对话框取消按钮回调.
 */
public interface INegativeBtnCallBack {
	void Negative(DialogInterface dialog);
}
