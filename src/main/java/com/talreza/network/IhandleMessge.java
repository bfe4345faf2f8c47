package com.talreza.network;

import android.os.Message;

/**
 * @Description: 请求结果回调,msg.what区分请求,msg.obj为解析后的bean(失败时为null).
 */
public interface IhandleMessge {
	void handleMsg(Message msg);
}
