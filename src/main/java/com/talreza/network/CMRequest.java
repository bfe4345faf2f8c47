package com.talreza.network;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * @Description: 网络请求,所有请求共用一个AsyncHttpClient.
 * 设置了系统属性cm.server(如http://127.0.0.1:8089)时,请求发往该地址(保留路径和参数).
 */
public class CMRequest {

	// loopj把同一个HttpContext交给所有请求,httpclient却把每个请求的连接记在其中;每个请求用自己的子context
	private static final AsyncHttpClient client = new AsyncHttpClient() {

		@Override
		protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
				String contentType, ResponseHandlerInterface responseHandler, Context context) {
			return super.sendRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler,
					context);
		}
	};

	/**
	 * @Description: GET请求,回调在调用线程(主线程)执行.
	 */
	public static void doGetRequest(String url, RequestParams params, AsyncHttpResponseHandler h) {
		try {
			client.get(toServer(url), params, h);
		} catch (RuntimeException e) {
			// 地址无法解析时按失败处理,免得界面一直等待
			h.sendFailureMessage(0, null, null, e);
		}
	}

	/**
	 * @Description: POST请求,参数都在地址里,没有请求体.
	 */
	public static void doPostRequest(String url, RequestParams params, AsyncHttpResponseHandler h) {
		try {
			client.post(toServer(url), params, h);
		} catch (RuntimeException e) {
			h.sendFailureMessage(0, null, null, e);
		}
	}

	/**
	 * @Description: 有cm.server时,用它替换url的协议、主机和端口,路径和参数不变;没有时原样返回.
	 */
	public static String toServer(String url) {
		String server = System.getProperty("cm.server");
		if (url == null || server == null || server.trim().length() == 0) {
			return url;
		}
		int start = url.indexOf("://");
		if (start < 0) {
			return url;
		}
		int end = url.length();
		for (char c : new char[] { '/', '?', '#' }) {
			int i = url.indexOf(c, start + 3);
			if (i >= 0 && i < end) {
				end = i;
			}
		}
		String base = server.trim();
		while (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		return base + url.substring(end);
	}
}
