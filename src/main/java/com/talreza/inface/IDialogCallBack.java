package com.talreza.inface;

/**
 * @Description: 无网络对话框回调:reload重新加载,finishThis放弃并离开页面.
 */
public interface IDialogCallBack {
	void reload();

	void finishThis();
}
