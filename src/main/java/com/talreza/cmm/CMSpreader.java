/*
 * Lazily creates one shared instance that sends HTTP requests to a remote service and passes
 * parsed results to an IhandleMessge callback as a Message. The Message's what code names the
 * request: 0 for banners, 118 for the about-us link and 119 for feedback. getInstance rebinds the
 * stored context on every call, so the feedback toasts use the context of whichever caller fetched
 * the instance last. Response bodies are turned into beans through CMGsonUtils. The failure
 * callbacks only print or do nothing, so the caller hears nothing when a request fails.
 */
package com.talreza.cmm;

import android.content.Context;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.talreza.bean.CMAboutUsUrlInfo;
import com.talreza.bean.CMAddBankCardResultInfo;
import com.talreza.bean.CMBannerInfoBean;
import com.talreza.bean.CMShareInfo;
import com.talreza.network.CMRequest;
import com.talreza.network.IhandleMessge;
import com.talreza.util.CMByteToString;
import com.talreza.util.CMGsonUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

public class CMSpreader {

	private Context context;
	/**
	 * Holds the single shared instance; it stays null until the first getInstance call.
	 */
	private static CMSpreader spread;
	private static Object instance_lock = new Object();
	/**
	 * Creates the instance at most once, checking again under instance_lock, then overwrites
	 * context with the caller's on every call, whether or not the instance is new.
	 */
	public static CMSpreader getInstance(Context context){
		if(spread == null){
			synchronized (instance_lock){
				if(spread == null){
					spread = new CMSpreader();
				}
			}
		}
		spread.context = context;
		return spread;
	}

	public void share(CMShareInfo shareInfo){
		
	}
	
	public void shareSucces(CMShareInfo shareInfo){
		
	}

	 //获取banner图
	 public void updateBannerInfos(Context context,final IhandleMessge hand) {
		  
		 
		 // Only onSuccess ever reaches hand; onFailure is empty, so a failed request gives the
		 // caller no message at all.
		 CMRequest.doGetRequest("http://api.lending.example/router/get/android/360/1.1.2?msg=/SystemService.svc/getBannerInfos/android/0", null, new AsyncHttpResponseHandler() {

				@Override
				public void onCancel() {
					super.onCancel();
				}

				@Override
				public void onFinish() {
					super.onFinish();
					System.out.println("LLLLonFinish");
				}

				@Override
				public void onProgress(int bytesWritten, int totalSize) {
					super.onProgress(bytesWritten, totalSize);
				}

				@Override
				public void onStart() {
					super.onStart();
					System.out.println("LLLLonStart");
				}
			
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {

					try {
						String jsonNew = new String(responseBody, 0,
								responseBody.length, "UTF-8");
						System.out.println("LLLLonSuccess()LLLLLLL====="
								+ jsonNew);
						try {

							CMBannerInfoBean info = CMGsonUtils.jsonbean(jsonNew, CMBannerInfoBean.class);

							// A null data or activeInfo throws here; the inner catch takes it, so
							// hand is not called for such a response.
							if (info.data.activeInfo.size() > 0) {
								Log.i("",
										"............"
												+ info.data.activeInfo
														.get(0).imageURL);
							}
							// what 0 is the code the handler uses to recognise a banner result;
							// obj carries the parsed CMBannerInfoBean.
							Message msg = new Message();
							msg.obj = info;
							msg.what = 0;
							hand.handleMsg(msg);

						} catch (Exception e) {
							e.printStackTrace();
						}

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

				}
			});
		}
	 
	/**
	 * 关于我们
	 */
	public void getAboutUsURL(final IhandleMessge hand){
		System.out.println("KKK关于我们url=http://api.lending.example/router/get/android/360/1.1.2?msg=/SystemService.svc/aboutUsURL");
		CMRequest.doGetRequest("http://api.lending.example/router/get/android/360/1.1.2?msg=/SystemService.svc/aboutUsURL", null, new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				System.out.println("KKK关于我们失败错误码="+statusCode);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				
				if(responseBody!=null){
					// Only a state of "1" with non-null data is sent on as message 118; a state of
					// "0", any other state or a null bean sends nothing.
					String strResult = CMByteToString.getFinalJson(responseBody);
					System.out.println("KKK关于我们成功"+strResult);
					CMAboutUsUrlInfo uinfo = CMGsonUtils.jsonbean(strResult, CMAboutUsUrlInfo.class);
					if(uinfo!=null){
						if(uinfo.state.equals("1")){//成功
							if(uinfo.data!=null){
								
								Message msg = new Message();
								msg.what=118;
								msg.obj=uinfo;
								hand.handleMsg(msg);
								
							}
						}else if(uinfo.state.equals("0")){//失败
							
							String errorInfo = uinfo.errorInfo;
						}
					}
				}
			}
			
		});
	}
	
	
	/**
	 * 意见反馈
	 */
	public void postfeedBack(final IhandleMessge hand,String params){
		System.out.println("KKK意见反馈url=http://api.lending.example/router/post/android/360/1.1.2?msg=/SystemService.svc/feedback/"+params);
		// params is appended as-is to the URL path after feedback/, and no request parameters are
		// sent besides it.
		CMRequest.doPostRequest("http://api.lending.example/router/post/android/360/1.1.2?msg=/SystemService.svc/feedback/"+params, null, new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				System.out.println("KKK意见反馈失败错误码="+statusCode);
				// Shows the toast on the context stored by the most recent getInstance call.
				Toast.makeText(context, "反馈失败", 1000).show();
				
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				if(responseBody!=null){
					String strResult = CMByteToString.getFinalJson(responseBody);
					System.out.println("KKK意见反馈成功="+strResult);
					CMAddBankCardResultInfo info = CMGsonUtils.jsonbean(strResult, CMAddBankCardResultInfo.class);
					// Unlike the about-us request, message 119 goes out before state is checked,
					// and even when parsing gave null, so the handler must accept a null obj.
					Message msg = new Message();
					msg.what=119;
					msg.obj=info;
					hand.handleMsg(msg);
					if(info!=null){
						if(info.state!=null){
							// A state of "1" shows a success toast and "-1" shows the server's
							// errorInfo if it is non-empty; "0" shows nothing.
							if(info.state.equals("1")){
								Toast.makeText(context, "反馈成功", 1000).show();
							}else if(info.state.equals("0")){

								String errorInfo = info.errorInfo;
							}else if(info.state.equals("-1")){
								if(CMByteToString.isNotNull(info.errorInfo)){
									Toast.makeText(context, info.errorInfo, 1000).show();
								}
							}
						}
					}
				}
			}
			
		});
	} 
	 
}
