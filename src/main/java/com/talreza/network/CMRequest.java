package com.talreza.network;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.client.UserTokenHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * @Description: 网络请求,所有请求共用一个AsyncHttpClient.
 * 设置了系统属性cm.server(如http://127.0.0.1:8089)时,请求发往该地址(保留路径和参数).
 */
public class CMRequest {

	private static final AsyncHttpClient client = new AsyncHttpClient();

	static {
		// loopj的所有请求共用一个HttpContext,httpclient默认按其中的连接取用户标识,可能取到另一个请求已释放的连接;
		// 本应用的连接不绑定用户
		((DefaultHttpClient) client.getHttpClient()).setUserTokenHandler(new UserTokenHandler() {

			@Override
			public Object getUserToken(HttpContext context) {
				return null;
			}
		});
	}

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
