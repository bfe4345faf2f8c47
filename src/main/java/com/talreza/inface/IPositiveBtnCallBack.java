package com.talreza.inface;

import android.content.DialogInterface;

/**
 * @Description: 对话框确定按钮回调.
 */
public interface IPositiveBtnCallBack {
	void Positive(DialogInterface dialog);
}
