/*
 * Wraps the backend's user-centre, system and product calls behind one shared object that sends
 * asynchronous HTTP requests and passes each parsed reply to the caller's IhandleMessge.
 * getInstance creates that single instance. Every getInstance call also refreshes the shared
 * context, uid and token, which later methods splice into request paths, so it must run before any
 * request that needs the logged-in user. Each request method appends its arguments to a fixed
 * router prefix, sends the request through CMRequest, turns the reply bytes into a bean with
 * CMGsonUtils, and wraps the bean in a Message whose what code tells the handler which call
 * answered. Replies carry a state string where "1" marks success, "0" failure and "-1" an error
 * whose errorInfo some methods show after the handler has run. On transport failure, some methods
 * send a Message with no obj, some only toast, and some do nothing.
 */
package com.talreza.cmm;

import android.content.Context;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.talreza.bean.CMAddBankCardResultInfo;
import com.talreza.bean.CMBankCardInfo;
import com.talreza.bean.CMBankListInfo;
import com.talreza.bean.CMBankTitleListInfo;
import com.talreza.bean.CMBannerInfoBean;
import com.talreza.bean.CMChangePasswordBean;
import com.talreza.bean.CMCheckPhoneBean;
import com.talreza.bean.CMCityInfo;
import com.talreza.bean.CMCollectOrCancel;
import com.talreza.bean.CMGetRealUserName;
import com.talreza.bean.CMIsExistBean;
import com.talreza.bean.CMLoginBean;
import com.talreza.bean.CMMyBankCardListInfo;
import com.talreza.bean.CMMyInvestInfo;
import com.talreza.bean.CMPersonalInfo;
import com.talreza.bean.CMProvincesInfo;
import com.talreza.bean.CMRecommendFriUrlInfo;
import com.talreza.bean.CMRegistorBean;
import com.talreza.bean.CMRepaymentRecordInfo;
import com.talreza.bean.CMSecurityInfo;
import com.talreza.bean.CMSystemNotificationInfo;
import com.talreza.bean.CMTransactionRecordsInfo;
import com.talreza.bean.CMUserAccountInfo;
import com.talreza.bean.CMUserIncomeInfo;
import com.talreza.bean.CMUserInfo;
import com.talreza.bean.CMUserLogoutInfo;
import com.talreza.bean.CMVerifyRecordsBean;
import com.talreza.bean.CMViricationCodeBean;
import com.talreza.network.CMRequest;
import com.talreza.network.IhandleMessge;
import com.talreza.util.CMByteToString;
import com.talreza.util.CMDevice;
import com.talreza.util.CMGsonUtils;
import com.talreza.util.CMIsLogin;
import com.talreza.util.CMMD5Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.message.UmengRegistrar;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

public class CMUser {
	/**
	 * Created lazily by getInstance; instance_lock guards only the creation step, not the field
	 * refreshes that follow it.
	 */
	private static CMUser userInstance = null;
	private static Object instance_lock = new Object();
	private CMUserInfo currentUserInfo = null;
	/**
	 * uid and token are static and are overwritten from CMIsLogin on every getInstance call, so
	 * each request path carries the login state read at the most recent getInstance, not the state
	 * at construction.
	 */
	private static String uid;
	private static String token;
	/**
	 * Replaced on every getInstance call. Toasts inside response callbacks read this field when
	 * the reply arrives, so they use whichever context was stored last, which may belong to a
	 * different screen than the one that sent the request.
	 */
	private Context context;

	/**
	 * Returns the shared instance and, as a side effect, installs the caller's context and reloads
	 * uid and token. Example: screen A calls first and creates the object holding A's context;
	 * screen B calls later and gets the same object, now holding B's context and the uid and token
	 * current at B's call.
	 */
	public static CMUser getInstance(Context context) {
		if (userInstance == null) {
			synchronized (instance_lock) {
				if (userInstance == null) {
					userInstance = new CMUser();
				}
			}
		}
		// This runs outside the lock on every call, not only the first, so each caller's context
		// replaces the previous one.
		userInstance.context = context;
		uid = CMIsLogin.getUid(context);
		token = CMIsLogin.getToken(context);
		return userInstance;
	}

	public void checkTel() {
		/**
		 * 验证号码是否存在
		 */
	}

	/**
	 * Sends a GET with params appended raw as the path tail. Any reply body is parsed into a
	 * CMIsExistBean and sent as what 13 whatever its state. A transport failure sends no message,
	 * so a waiting screen gets no callback in that case.
	 */
	public void userIsExist(final IhandleMessge hand, String params) {
		/**
		 * 验证用户名是否存在
		 */
		System.out.println("验证用户名是否存在url: http://api.lendapp.example/router/get/android/360/1.1.2?msg=/UserCenterService.svc/loginNameExist/" + params);
		// The request is asynchronous: the method returns at once, and the result reaches the
		// caller only through hand.handleMsg inside this handler.
		CMRequest.doGetRequest("http://api.lendapp.example/router/get/android/360/1.1.2?msg=/UserCenterService.svc/loginNameExist/" + params, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String jsonStr = CMByteToString.getFinalJson(arg2);
				System.out.println("KK验证用户名是否存在json:" + jsonStr);
				CMIsExistBean bean = CMGsonUtils.jsonbean(jsonStr, CMIsExistBean.class);
				// The Message is built directly and passed to handleMsg, not posted to an Android
				// Handler queue, so handleMsg runs synchronously on whichever thread delivers this
				// callback.
				Message msg = new Message();
				msg.obj = bean;
				msg.what = 13;
				hand.handleMsg(msg);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

			}
		});
	}

	/**
	 * Sends a POST carrying all registration data in params. Any successful reply becomes what 17
	 * with a CMRegistorBean, whatever state the bean holds. A transport failure only shows a
	 * toast, and the caller receives no message.
	 */
	public void register(final IhandleMessge hand, String params) {
		/**
		 * 用户注册接口
		 */
		System.out.println("注册url :http://api.lendapp.example/router/post/android/360/1.1.2?msg=/UserCenterService.svc/register/" + params);
		CMRequest.doPostRequest("http://api.lendapp.example/router/post/android/360/1.1.2?msg=/UserCenterService.svc/register/" + params, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String jsonStr = CMByteToString.getFinalJson(arg2);
				System.out.println("KK注册成功Json: " + jsonStr);
				CMRegistorBean bean = CMGsonUtils.jsonbean(jsonStr, CMRegistorBean.class);
				Message msg = new Message();
				msg.obj = bean;
				msg.what = 17;
				hand.handleMsg(msg);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				// The failure body is decoded only so it can be logged; nothing from it reaches
				// the handler.
				String jsonStr = CMByteToString.getFinalJson(arg2);
				System.out.println("注册失败Json: " + jsonStr);
				Toast.makeText(context, "注册失败", 1000).show();
			}
		});
	}

	/**
	 * Sends a POST asking the server to send a phone verification code. The reply is dispatched as
	 * what 18 holding a CMVerifyRecordsBean, and a failure only shows a toast.
	 */
	public void verificationCode(final IhandleMessge hand, String params) {
		/**
		 * 发送手机验证码
		 */
		System.out.println("KKK手机验证码接口http://api.lendapp.example/router/post/android/360/1.1.2?msg=/SystemService.svc/sendValidateCode/" + params);
		CMRequest.doPostRequest("http://api.lendapp.example/router/post/android/360/1.1.2?msg=/SystemService.svc/sendValidateCode/" + params, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// Decoded with byteToString, whereas the other replies in this class go through
				// getFinalJson or a direct UTF-8 String, so this reply passes through a different
				// helper before Gson parsing.
				String jsonStr = CMByteToString.byteToString(arg2);
				Log.i("KK手机验证码接口successjsonStr", "KKjsonStr" + jsonStr);
				CMVerifyRecordsBean bean = CMGsonUtils.jsonbean(jsonStr, CMVerifyRecordsBean.class);
				Message msg = new Message();
				msg.obj = bean;
				msg.what = 18;
				hand.handleMsg(msg);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				Toast.makeText(context, "发送验证码失败", 1000).show();
			}
		});
	}

	/**
	 * Sends a POST to check the mobile number; the reply goes out as what 14 with a
	 * CMCheckPhoneBean. A transport failure is silent.
	 */
	public void checkMobileNumber(final IhandleMessge hand, String params) {
		/**
		 * 验证手机号
		 */
		System.out.println("KKKK验证手机号是否是注册手机号，是则发验证码http://api.lendapp.example/router/post/android/360/1.1.2?msg=/UserCenterService.svc/checkMobileNumber/" + params);
		CMRequest.doPostRequest("http://api.lendapp.example/router/post/android/360/1.1.2?msg=/UserCenterService.svc/checkMobileNumber/" + params, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String jsonStr = CMByteToString.getFinalJson(arg2);
				System.out.println("KK验证手机号Json: " + jsonStr);
				CMCheckPhoneBean bean = CMGsonUtils.jsonbean(jsonStr, CMCheckPhoneBean.class);
				Message msg = new Message();
				msg.obj = bean;
				msg.what = 14;
				hand.handleMsg(msg);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

			}
		});
	}

	/**
	 * Sends a POST with params as the path tail. The reply is sent as what 15, but it is parsed
	 * into the same CMCheckPhoneBean type that checkMobileNumber (14) and setDealPassword (16)
	 * use, so the handler must tell these replies apart by what, not by the class of obj.
	 */
	public void resetPassword(final IhandleMessge hand, String params) {
		/**
		 * 重置密码
		 */
		CMRequest.doPostRequest("http://api.lendapp.example/router/post/android/360/1.1.2?msg=/UserCenterService.svc/resetPassword/" + params, null, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String jsonStr = CMByteToString.getFinalJson(arg2);
				System.out.println("重置密码Json: " + jsonStr);
				CMCheckPhoneBean bean = CMGsonUtils.jsonbean(jsonStr, CMCheckPhoneBean.class);
				Message msg = new Message();
				msg.what = 15;
				msg.obj = bean;
				hand.handleMsg(msg);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

			}
		});
	}

	/**
	 * Sends a POST with the credentials in params and dispatches what 6 with a CMLoginBean.
	 * Nothing from the reply is stored here: later requests use the uid and token that CMIsLogin
	 * returns when getInstance next runs.
	 */
	public void login(final IhandleMessge hand, String params) {
		/**
		 * 用户登录
		 */
		CMRequest.doPostRequest("http://api.lendapp.example/router/post/android/360/1.1.2?msg=/UserCenterService.svc/Login/" + params, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String jsonStr = CMByteToString.getFinalJson(responseBody);
				System.out.println("http://api.lendapp.example/router/post/android/360/1.1.2?msg=/UserCenterService.svc/Login/" + params);
				Log.i("", "登录Json:" + jsonStr);
				CMLoginBean bean = CMGsonUtils.jsonbean(jsonStr, CMLoginBean.class);
				Message msg = new Message();
				msg.obj = bean;
				msg.what = 6;
				hand.handleMsg(msg);

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(context, "登录失败", 1000).show();
			}
		});
	}

	/**
	 * 用户注销
	 */
	public void logout(final IhandleMessge hand) {
		// The push registration id becomes the second path segment after uid in the logout
		// request.
		String device_token = UmengRegistrar.getRegistrationId(context);
		// When isNotNull rejects the id, a fixed literal takes its place, so the path still has a
		// segment after uid.
		if (!CMByteToString.isNotNull(device_token)) {
			device_token = "devicetoken";
		}
		System.out.println("KKK注销url=http://api.lendapp.example/router/post/android/360/1.1.2?msg=/UserCenterService.svc/logout/" + uid + "/" + device_token);
		CMRequest.doPostRequest("http://api.lendapp.example/router/post/android/360/1.1.2?msg=/UserCenterService.svc/logout/" + uid + "/" + device_token, null, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// When isNotNull rejects the body, nothing is dispatched and no toast appears, so
				// the caller cannot tell this case from a request still in flight.
				if (CMByteToString.isNotNull(responseBody)) {
					String json = CMByteToString.getFinalJson(responseBody);
					CMUserLogoutInfo info = CMGsonUtils.jsonbean(json, CMUserLogoutInfo.class);
					Message msg = new Message();
					// The handler receives what 103 before any toast. Afterwards, state "1" shows
					// nothing, "0" shows a generic failure toast, and "-1" shows the server's
					// errorInfo if it is non-empty. A transport failure toasts but sends no
					// message.
					msg.what = 103;
					msg.obj = info;
					hand.handleMsg(msg);
					if (CMByteToString.isNotNull(info) && CMByteToString.isNotNull(info.state) && !info.state.equals("1")) {
						if (info.state.equals("0")) { // 注销失败
							Toast.makeText(context, "注销失败", 1000).show();
						} else if (info.state.equals("-1")) {
							if (CMByteToString.isNotNull(info.errorInfo)) {
								Toast.makeText(context, info.errorInfo, 1000).show();
							}
						}
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(context, "注销失败", 1000).show();
			}
		});

	}

	/**
	 * Sends a POST that sets the trade password, with params as the path tail. The reply is
	 * dispatched as what 16 with a CMCheckPhoneBean. A failure body is only logged.
	 */
	public void setDealPassword(final IhandleMessge hand, String params) {
		/**
		 * 设置用户的交易密码
		 */
		CMRequest.doPostRequest("http://api.lendapp.example/router/post/android/360/1.1.2?msg=/UserCenterService.svc/setDealPassword/" + params, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String json = CMByteToString.getFinalJson(arg2);
				System.out.println("KKK设置交易密码json: " + json);
				CMCheckPhoneBean bean = CMGsonUtils.jsonbean(json, CMCheckPhoneBean.class);
				Message msg = new Message();
				msg.what = 16;
				msg.obj = bean;
				hand.handleMsg(msg);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				String json = CMByteToString.getFinalJson(arg2);
				System.out.println("KKK设置交易密码json: " + json);
			}
		});
	}

	/**
	 * Chooses one of two endpoints by key. Both replies are parsed into CMChangePasswordBean and
	 * differ only in the what code, so the handler learns which password changed from what alone.
	 */
	public void changePassword(final IhandleMessge hand, String params, String key) {
		/**
		 * 用户修改密码
		 */
		System.out.println("KKK修改密码url: http://api.lendapp.example/router/post/android/360/1.1.2?msg=/UserCenterService.svc/editPayPassWord/" + params);
		// The match is exact and case-sensitive: only "dealpass" selects the pay-password endpoint
		// and what 9. Any other value, for example "login" or "DealPass", falls through to the
		// login-password endpoint and what 8. key must not be null, because equals is called on
		// it.
		if (key.equals("dealpass")) { // 修改交易密码
			System.out.println("KKKUUU修改交易密码");
			CMRequest.doPostRequest("http://api.lendapp.example/router/post/android/360/1.1.2?msg=/UserCenterService.svc/editPayPassWord/" + params, null, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					String jsonStr = CMByteToString.getFinalJson(arg2);
					System.out.println("KKK修改密码交易json: " + jsonStr);
					CMChangePasswordBean bean = CMGsonUtils.jsonbean(jsonStr, CMChangePasswordBean.class);
					Message msg = new Message();
					msg.what = 9;
					msg.obj = bean;
					hand.handleMsg(msg);

				}

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
					String jsonStr = CMByteToString.getFinalJson(arg2);
					System.out.println("修改密码交易json: " + jsonStr);
				}
			});
		} else { // 修改登录密码
			System.out.println("KKKUUUdengl密码");
			CMRequest.doPostRequest("http://api.lendapp.example/router/post/android/360/1.1.2?msg=/UserCenterService.svc/setPassword/" + params, null, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					String jsonStr = CMByteToString.getFinalJson(arg2);
					System.out.println("KKK修改密码json: " + jsonStr);
					CMChangePasswordBean bean = CMGsonUtils.jsonbean(jsonStr, CMChangePasswordBean.class);
					Message msg = new Message();
					msg.what = 8;
					msg.obj = bean;
					hand.handleMsg(msg);
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
					String jsonStr = CMByteToString.getFinalJson(arg2);
					System.out.println("修改密码json: " + jsonStr);
				}
			});
		}
	}

	public void addNotice() {
		/**
		 * 系统通知
		 */
	}

	/**
	 * Sends a POST with uid and token as path segments to load the user's asset totals. The reply
	 * is dispatched as what 101 holding a CMUserAccountInfo.
	 */
	public void getAccountInfo(final IhandleMessge hand) {
		/**
		 * 获取用户总资产
		 */
		System.out.println("KKKK总资产url=http://api.lendapp.example/router/post/android/360/1.1.2?msg=/UserCenterService.svc/userPropertyInfo/" + uid);
		CMRequest.doPostRequest("http://api.lendapp.example/router/post/android/360/1.1.2?msg=/UserCenterService.svc/userPropertyInfo/" + uid + "/" + token, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					if (arg2 != null && !arg2.equals("")) {
						String s;
						// Decoded directly as UTF-8 rather than through CMByteToString. The
						// checked UnsupportedEncodingException this constructor declares is why
						// the outer try exists.
						s = new String(arg2, 0, arg2.length, "UTF-8");
						System.out.println("KKKK总资产返回数据=" + s);
						CMUserAccountInfo userAccountInfo;
						// The inner catch wraps both parsing and hand.handleMsg, so an exception
						// thrown inside the caller's handler is caught and only printed here, and
						// it never reaches the HTTP library.
						try {
							userAccountInfo = CMGsonUtils.jsonbean(s, CMUserAccountInfo.class);
							Message msg = new Message();
							msg.obj = userAccountInfo;
							msg.what = 101;
							hand.handleMsg(msg);
							if (userAccountInfo != null && userAccountInfo.state != null) {
								if (!userAccountInfo.state.equals("1")) {
									if (!userAccountInfo.state.equals("0")) {
										if (userAccountInfo.state.equals("-1")) {
											CMByteToString.isNotNull(userAccountInfo.errorInfo);
										}
									}
								}
							}
						} catch (Exception e) {

							e.printStackTrace();
						}
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				// A failure still sends what 101, but obj is null, so the handler must treat a
				// null obj as a failed load rather than as an empty account.
				Message msg = new Message();
				msg.what = 101;
				hand.handleMsg(msg);
			}
		});
	}

	/**
	 * Sends a POST whose path is uid, then params, then token. For example, uid "42" and params
	 * "7" give the tail 42/7/ followed by the token. The reply is dispatched as what 102 with a
	 * CMUserIncomeInfo.
	 */
	public void getUserIncomeInfo(final IhandleMessge hand, String params) {
		// 收益
		CMRequest.doPostRequest("http://api.lendapp.example/router/post/android/360/1.1.2?msg=/UserCenterService.svc/userIncomeInfo/" + uid + "/" + params + "/" + token, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					if (arg2 != null && !arg2.equals("")) {
						String s;
						s = new String(arg2, 0, arg2.length, "UTF-8");
						System.out.println("KKKK收益成功=" + s);
						CMUserIncomeInfo userIncomeInfo;
						// As in getAccountInfo, this catch also covers exceptions raised by the
						// caller's handleMsg.
						try {
							userIncomeInfo = CMGsonUtils.jsonbean(s, CMUserIncomeInfo.class);
							Message msg = new Message();
							msg.obj = userIncomeInfo;
							msg.what = 102;
							hand.handleMsg(msg);
							if (userIncomeInfo != null && userIncomeInfo.state != null) {
								if (!userIncomeInfo.state.equals("1")) {
									if (!userIncomeInfo.state.equals("0")) {
										if (userIncomeInfo.state.equals("-1")) {
											CMByteToString.isNotNull(userIncomeInfo.errorInfo);
										}
									}
								}
							}
						} catch (Exception e) {

							e.printStackTrace();
						}
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				// A failure sends what 102 with a null obj, the same shape as an unparsable reply
				// would need to be treated.
				Message msg = new Message();
				msg.what = 102;
				hand.handleMsg(msg);
			}
		});
	}

	/**
	 * Sends a POST with uid and token to load the profile. Whenever the body is non-null, the
	 * reply is dispatched as what 127 with a CMPersonalInfo. A failure only shows a toast, and no
	 * message is sent.
	 */
	public void accessPersonalInfo(final IhandleMessge hand) {
		/**
		 * 获取用户信息
		 */

		CMRequest.doPostRequest("http://api.lendapp.example/router/post/android/360/1.1.2?msg=/UserCenterService.svc/getUserInfo/" + uid + "/" + token, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				if (arg2 != null) {
					String json = CMByteToString.getFinalJson(arg2);
					System.out.println("KKK获取个人信息成功==" + json);
					CMPersonalInfo info = CMGsonUtils.jsonbean(json, CMPersonalInfo.class);
					Message msg = new Message();
					msg.what = 127;
					msg.obj = info;
					hand.handleMsg(msg);

					if (info != null) {
						// Traced through both conditions, only state "-1" with a non-empty
						// errorInfo leads to a toast. State "1" fails the outer test, "0" fails
						// the inner one, and a null state fails the inner "!= null" test.
						if (info.state == null || !info.state.equals("1")) {
							if ((info.state == null || !info.state.equals("0")) && info.state != null && info.state.equals("-1")) {
								if (CMByteToString.isNotNull(info.errorInfo)) {
									Toast.makeText(context, info.errorInfo, 1000).show();
								}
							}
						}
					}

				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				Toast.makeText(context, "获取个人信息失败", 1000).show();
			}
		});
	}

	/**
	 * Sends a POST that saves the profile, with params as the path tail. The reply is parsed into
	 * CMAddBankCardResultInfo, the same result type that the bank-card, real-name, withdraw and
	 * notice-read calls use, and is dispatched as what 116.
	 */
	public void setPersonalInfo(final IhandleMessge hand, String params) {
		/**
		 * 保存个人信息
		 */
		System.out.println("KKK个人信息url=http://api.lendapp.example/router/post/android/360/1.1.2?msg=/UserCenterService.svc/setUserInfo/" + params);
		CMRequest.doPostRequest("http://api.lendapp.example/router/post/android/360/1.1.2?msg=/UserCenterService.svc/setUserInfo/" + params, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				if (arg2 != null) {
					String json = CMByteToString.getFinalJson(arg2);
					System.out.println("KKK个人信息成功=" + json);
					CMAddBankCardResultInfo info = CMGsonUtils.jsonbean(json, CMAddBankCardResultInfo.class);
					Message msg = new Message();
					msg.what = 116;
					msg.obj = info;
					hand.handleMsg(msg);
					if (info != null) {
						// The toast follows the handler: "1" shows a saved message, "0" a failure
						// message, and "-1" the server's errorInfo when present. Any other state
						// shows nothing.
						if (info.state.equals("1")) {
							Toast.makeText(context, "保存成功", 1000).show();
						} else if (info.state.equals("0")) {
							Toast.makeText(context, "保存失败", 1000).show();
						} else if (info.state.equals("-1")) {
							if (CMByteToString.isNotNull(info.errorInfo)) {
								Toast.makeText(context, info.errorInfo, 1000).show();
							}
						}
					}

				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				// On failure the user sees a toast and the handler still gets what 116, with obj
				// null.
				Toast.makeText(context, "保存失败", 1000).show();
				Message msg = new Message();
				msg.what = 116;
				hand.handleMsg(msg);
			}
		});

	}

	/**
	 * Sends a POST with uid and token to load the security level. Any body accepted by isNotNull
	 * becomes what 115 with a CMSecurityInfo, and the state checks after dispatch lead to no
	 * further action.
	 */
	public void getSecurityInfo(final IhandleMessge hand) {
		/**
		 * 获取用户安全信息
		 */
		CMRequest.doPostRequest("http://api.lendapp.example/router/post/android/360/1.1.2?msg=/UserCenterService.svc/securityLevel/" + uid + "/" + token, null, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				if (CMByteToString.isNotNull(arg2)) {
					String json = CMByteToString.getFinalJson(arg2);
					System.out.println("KKK安全信息成功=" + json);
					CMSecurityInfo info = CMGsonUtils.jsonbean(json, CMSecurityInfo.class);
					Message msg = new Message();
					msg.what = 115;
					msg.obj = info;
					hand.handleMsg(msg);
					if (CMByteToString.isNotNull(info)) {
						if (!CMByteToString.isNotNull(info.state) || !info.state.equals("1")) {
							if (!CMByteToString.isNotNull(info.state) || !info.state.equals("0")) {
								if (CMByteToString.isNotNull(info.state)) {
									info.state.equals("-1");
								}
							}
						}
					}
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

				// A failure sends what 115 with a null obj, so the handler can stop waiting.
				Message msg = new Message();
				msg.what = 115;
				hand.handleMsg(msg);

			}
		});
	}

	/**
	 * Sends a POST for real-name verification with params as the path tail. Any non-null body is
	 * dispatched as what 124, and then one toast is chosen by state: "1" success, "0" failure,
	 * "-1" the errorInfo. A transport failure toasts but sends no message.
	 */
	public void setRealNameAuthentication(final IhandleMessge hand, String params) {
		/**
		 * 实名认证
		 */
		System.out.println("KK实名认证urlhttp://api.lendapp.example/router/post/android/360/1.1.2?msg=/UserCenterService.svc/setUsAuthenticate/" + params);
		CMRequest.doPostRequest("http://api.lendapp.example/router/post/android/360/1.1.2?msg=/UserCenterService.svc/setUsAuthenticate/" + params, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				if (arg2 != null) {
					String json = CMByteToString.getFinalJson(arg2);
					System.out.println("KKK实名认证成功==" + json);
					CMAddBankCardResultInfo info = CMGsonUtils.jsonbean(json, CMAddBankCardResultInfo.class);
					Message msg = new Message();
					msg.what = 124;
					msg.obj = info;
					hand.handleMsg(msg);
					if (info != null) {
						if (info.state != null && info.state.equals("1")) {
							Toast.makeText(context, "认证成功", 1000).show();
						} else if (info.state != null && info.state.equals("0")) {
							Toast.makeText(context, "认证失败", 1000).show();
						} else if (info.state != null && info.state.equals("-1")) {
							if (CMByteToString.isNotNull(info.errorInfo)) {
								Toast.makeText(context, info.errorInfo, 1000).show();
							}
						}
					}
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				Toast.makeText(context, "认证失败", 1000).show();
			}
		});
	}

	public void certificateUserIdentity() {
		/**
		 * 认证用户身份
		 */
	}

	/**
	 * Sends a POST that submits a withdrawal, with params as the path tail. The reply is
	 * dispatched as what 129 with a CMAddBankCardResultInfo.
	 */
	public void mentionNow(final IhandleMessge hand, String params) {
		/**
		 * 提现
		 */
		System.out.println("KKK提现url=http://api.lendapp.example/router/post/android/360/1.1.2?msg=/UserCenterService.svc/withdraw/" + params);
		CMRequest.doPostRequest("http://api.lendapp.example/router/post/android/360/1.1.2?msg=/UserCenterService.svc/withdraw/" + params, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				if (CMByteToString.isNotNull(arg2)) {
					String json = CMByteToString.getFinalJson(arg2);
					System.out.println("KKK提现返回json=" + json);
					CMAddBankCardResultInfo info = CMGsonUtils.jsonbean(json, CMAddBankCardResultInfo.class);
					Message msg = new Message();
					msg.what = 129;
					msg.obj = info;
					hand.handleMsg(msg);
					if (CMByteToString.isNotNull(info)) {
						if (CMByteToString.isNotNull(info.state)) {
							// State "1" shows a toast and "0" shows nothing. "-1" opens a dialog
							// through showDialog with a confirm button instead of a toast, so the
							// user must dismiss the server's errorInfo.
							if (info.state.equals("1")) {
								Toast.makeText(context, "操作成功", 1000).show();
							} else if (info.state.equals("0")) {

							} else if (info.state.equals("-1")) {
								if (CMByteToString.isNotNull(info.errorInfo)) {
									CMByteToString.showDialog(context, info.errorInfo, "确定");
								}
							}
						}
					}
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				System.out.println("KKK提现失败" + arg0);
				// A failure both shows a toast and sends what 129 with a null obj.
				Toast.makeText(context, "操作失败", 1000).show();
				Message msg = new Message();
				msg.what = 129;
				hand.handleMsg(msg);
			}
		});
	}

	/**
	 * Sends a GET to look up the withdrawal fee for the amount or card carried in params. The
	 * reply is parsed into CMChangePasswordBean and dispatched as what 128. A failure is only
	 * logged, so the caller receives no message then.
	 */
	public void mentionNowCharges(final IhandleMessge hand, String params) {
		/**
		 * 提现手续费
		 */
		System.out.println("KKK手续费url=http://api.lendapp.example/router/get/android/360/1.1.2?msg=/UserCenterService.svc/withdrawExp/" + params);
		CMRequest.doGetRequest("http://api.lendapp.example/router/get/android/360/1.1.2?msg=/UserCenterService.svc/withdrawExp/" + params, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				if (CMByteToString.isNotNull(arg2)) {
					String json = CMByteToString.getFinalJson(arg2);
					System.out.println("KKK提现手续费返回json=" + json);
					CMChangePasswordBean info = CMGsonUtils.jsonbean(json, CMChangePasswordBean.class);
					Message msg = new Message();
					msg.obj = info;
					msg.what = 128;
					hand.handleMsg(msg);
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				System.out.println("KKK提现手续费失败" + arg0);
			}
		});
	}

	/**
	 * Sends a GET for a page of transaction records described by params. The parsed
	 * CMTransactionRecordsInfo is dispatched as what 113 before its state is examined, and the
	 * state checks that follow have no effect on the caller.
	 */
	public void queryDealRecords(final IhandleMessge hand, String params) {
		/**
		 * 交易记录列表
		 */
		System.out.println("KKK交易记录列表url==http://api.lendapp.example/router/get/android/360/1.1.2?msg=/ProductService.svc/queryDealRecords/" + params);
		CMRequest.doGetRequest("http://api.lendapp.example/router/get/android/360/1.1.2?msg=/ProductService.svc/queryDealRecords/" + params, null, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				if (arg2 != null) {
					String json = CMByteToString.getFinalJson(arg2);
					System.out.println("KKK交易记录列表成功=" + json);
					CMTransactionRecordsInfo transRecord = CMGsonUtils.jsonbean(json, CMTransactionRecordsInfo.class);
					Message msg = new Message();
					msg.what = 113;
					msg.obj = transRecord;
					hand.handleMsg(msg);
					if (transRecord != null) {
						if (transRecord.state != null && transRecord.state.equals("1")) {
							CMTransactionRecordsInfo.Data data = transRecord.data;
						} else if (transRecord.state != null && transRecord.state.equals("0")) {
							String err = transRecord.errorInfo;
						}
					}
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				System.out.println("KKK交易记录列表失败=" + arg0);
				// A failure sends what 113 with a null obj.
				Message msg = new Message();
				msg.what = 113;
				hand.handleMsg(msg);

			}
		});
	}

	/**
	 * Sends a POST for repayment records. Unlike most calls here, this one dispatches what 117
	 * only when state is "1" and data is non-null. Any other state, a missing data, or a transport
	 * failure sends no message at all.
	 */
	public void queryRepaymentRecords(final IhandleMessge hand, String params) {
		/**
		 * 回款记录
		 */
		System.out.println("KKK回款记录url=http://api.lendapp.example/router/post/android/360/1.1.2?msg=/ProductService.svc/payBackRecords/" + params);
		CMRequest.doPostRequest("http://api.lendapp.example/router/post/android/360/1.1.2?msg=/ProductService.svc/payBackRecords/" + params, null, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				if (arg2 != null) {
					String json = CMByteToString.getFinalJson(arg2);
					System.out.println("KKK回款记录成功=" + json);
					CMRepaymentRecordInfo info = CMGsonUtils.jsonbean(json, CMRepaymentRecordInfo.class);
					if (info != null) {
						if (info.state.equals("1")) {
							if (info.data != null) {
								Message msg = new Message();
								msg.obj = info;
								msg.what = 117;
								hand.handleMsg(msg);
							}
						} else {
							info.state.equals("0");
						}
					}
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				System.out.println("KKK回款记录失败=" + arg0);
			}
		});
	}

	/**
	 * Sends a POST to add a bank card, with uid placed before params and token at the end of the
	 * path. The reply is dispatched as what 131, and then state picks a success toast, a failure
	 * toast or the errorInfo.
	 */
	public void addBankCard(final IhandleMessge hand, String params) {
		/**
		 * 添加银行卡
		 */
		System.out.println("KKK新增银行卡url=http://api.lendapp.example/router/post/android/360/1.1.2?msg=/UserCenterService.svc/addBankCard/" + uid + "/" + params);
		CMRequest.doPostRequest("http://api.lendapp.example/router/post/android/360/1.1.2?msg=/UserCenterService.svc/addBankCard/" + uid + "/" + params + token, null, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					if (arg2 != null && !arg2.equals("")) {
						String str = new String(arg2, 0, arg2.length, "UTF-8");
						System.out.println("KKKK添加银行卡处理=" + str);
						CMAddBankCardResultInfo addbank = CMGsonUtils.jsonbean(str, CMAddBankCardResultInfo.class);
						Message msg = new Message();
						msg.obj = addbank;
						msg.what = 131;
						hand.handleMsg(msg);
						if (addbank != null && addbank.state != null) {
							if (addbank.state.equals("1")) {
								Toast.makeText(context, "添加银行卡成功", 1000).show();
							} else if (addbank.state.equals("0")) {
								Toast.makeText(context, "添加银行卡失败", 1000).show();
							} else if (addbank.state.equals("-1")) {
								if (CMByteToString.isNotNull(addbank.errorInfo)) {
									Toast.makeText(context, addbank.errorInfo, 1000).show();
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				Toast.makeText(context, "添加银行卡失败", 1000).show();
			}
		});
	}

	/**
	 * Sends a POST that deletes a card, with params as the path tail. The reply is dispatched as
	 * what 110, with toasts chosen by state as in addBankCard. A transport failure toasts but
	 * sends no message.
	 */
	public void deleteBankCard(final IhandleMessge hand, String params) {
		/**
		 * 删除银行卡
		 */
		System.out.println("KKK删除银行卡url==http://api.lendapp.example/router/post/android/360/1.1.2?msg=/UserCenterService.svc/delBankCard/" + params);
		CMRequest.doPostRequest("http://api.lendapp.example/router/post/android/360/1.1.2?msg=/UserCenterService.svc/delBankCard/" + params, null, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					if (arg2 != null && !arg2.equals("")) {
						String str = new String(arg2, 0, arg2.length, "UTF-8");
						System.out.println("KKKK删除银行卡成功=" + str);
						CMAddBankCardResultInfo bankInfo = CMGsonUtils.jsonbean(str, CMAddBankCardResultInfo.class);
						Message msg = new Message();
						msg.obj = bankInfo;
						msg.what = 110;
						hand.handleMsg(msg);
						if (bankInfo != null && bankInfo.state != null) {
							if (bankInfo.state.equals("1")) {
								Toast.makeText(context, "删除银行卡成功", 1000).show();
							} else if (bankInfo.state.equals("0")) {
								Toast.makeText(context, "删除银行卡失败", 1000).show();
							} else if (bankInfo.state.equals("-1")) {
								if (CMByteToString.isNotNull(bankInfo.errorInfo)) {
									Toast.makeText(context, bankInfo.errorInfo, 1000).show();
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				Toast.makeText(context, "删除银行卡失败", 1000).show();
			}
		});

	}

	/**
	 * Sends a POST with uid and token for the default card. The reply is parsed into
	 * CMMyBankCardListInfo, the same type getBankCardList sends as 105, and is dispatched here as
	 * what 109.
	 */
	public void getDefaultBankCard(final IhandleMessge hand) {
		/**
		 * 获取用户默认银行卡
		 */

		CMRequest.doPostRequest("http://api.lendapp.example/router/post/android/360/1.1.2?msg=/UserCenterService.svc/getUserDefaulBankInfo/" + uid + "/" + token, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					if (arg2 != null && !arg2.equals("")) {
						String str = new String(arg2, 0, arg2.length, "UTF-8");
						System.out.println("KKK获取默认银行卡处理=" + str);
						CMMyBankCardListInfo bankList = CMGsonUtils.jsonbean(str, CMMyBankCardListInfo.class);
						Message msg = new Message();
						msg.obj = bankList;
						msg.what = 109;
						hand.handleMsg(msg);

						if (bankList != null && bankList.state != null) {
							if (bankList.state.equals("1")) {
								if (bankList.data != null) {
									bankList.data.equals("");
								}
							} else {
								bankList.state.equals("0");
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				System.out.println("KKKK获取默认银行卡失败=" + arg0);
				// A failure sends what 109 with a null obj.
				Message msg = new Message();
				msg.what = 109;
				hand.handleMsg(msg);
			}
		});
	}

	/**
	 * Sends a POST with uid and token for the user's saved cards. The reply is dispatched as what
	 * 105, and a failure sends what 105 with a null obj.
	 */
	public void getBankCardList(final IhandleMessge hand) {
		/**
		 * 获取用户银行卡列表
		 */
		System.out.println("KKKK银行卡列表=http://api.lendapp.example/router/post/android/360/1.1.2?msg=/UserCenterService.svc/myBankCardList/" + uid);
		CMRequest.doPostRequest("http://api.lendapp.example/router/post/android/360/1.1.2?msg=/UserCenterService.svc/myBankCardList/" + uid + "/" + token, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					if (arg2 != null && !arg2.equals("")) {
						String str = new String(arg2, 0, arg2.length, "UTF-8");
						System.out.println("KKK获取银行卡列表处理=" + str);
						CMMyBankCardListInfo bankList = CMGsonUtils.jsonbean(str, CMMyBankCardListInfo.class);
						Message msg = new Message();
						msg.obj = bankList;
						msg.what = 105;
						hand.handleMsg(msg);
						if (bankList != null && bankList.state != null) {
							if (bankList.state.equals("1")) {
								if (bankList.data != null) {
									bankList.data.equals("");
								}
							} else {
								bankList.state.equals("0");
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				System.out.println("KKKK获取银行卡列表失败=" + arg0);
				Message msg = new Message();
				msg.what = 105;
				hand.handleMsg(msg);

			}
		});
	}

	/**
	 * Sends a POST that marks a card as default. The reply is dispatched as what 111 and then
	 * followed by a toast chosen by state. A transport failure toasts but sends no message.
	 */
	public void setDefaultBankCard(final IhandleMessge hand, String params) {
		/**
		 * 设置用户默认银行卡
		 */
		System.out.println("KKK设置默认银行卡url=http://api.lendapp.example/router/post/android/360/1.1.2?msg=/UserCenterService.svc/setDefaultBankCard/" + params);
		CMRequest.doPostRequest("http://api.lendapp.example/router/post/android/360/1.1.2?msg=/UserCenterService.svc/setDefaultBankCard/" + params, null, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				System.out.println("KKKonsuccessssss==========");
				System.out.println("KKK===" + arg2);

				if (arg2 != null) {
					// The UTF-8 decode sits inside its own try because the String constructor
					// declares UnsupportedEncodingException. Unlike the catch in addBankCard, this
					// catch does not cover exceptions from handleMsg.
					try {
						String json = new String(arg2, 0, arg2.length, "UTF-8");
						System.out.println("KKK设置默认银行卡成功=" + json);
						System.out.println("KKK设置默认银行卡处理=" + json);
						CMAddBankCardResultInfo bankInfo = CMGsonUtils.jsonbean(json, CMAddBankCardResultInfo.class);
						Message msg = new Message();
						msg.obj = bankInfo;
						msg.what = 111;
						hand.handleMsg(msg);
						if (bankInfo != null && bankInfo.state != null) {
							if (bankInfo.state.equals("1")) {
								Toast.makeText(context, "设置成功", 1000).show();
							} else if (bankInfo.state.equals("0")) {
								Toast.makeText(context, "设置失败", 1000).show();
							} else if (bankInfo.state.equals("-1")) {
								if (CMByteToString.isNotNull(bankInfo.errorInfo)) {
									Toast.makeText(context, bankInfo.errorInfo, 1000).show();
								}
							}
						}
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}

				}

			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				Toast.makeText(context, "设置默认银行卡失败", 1000).show();
			}
		});
	}

	/**
	 * Sends a GET for the bank list, with no uid or token. what 106 is sent only when state is "1"
	 * and data is present. Other states and transport failures send nothing.
	 */
	public void getBankList(final IhandleMessge hand) {
		/**
		 * 获取银行列表
		 */
		System.out.println("KKK获取银行===http://api.lendapp.example/router/get/android/360/1.1.2?msg=/SystemService.svc/getBankList");
		CMRequest.doGetRequest("http://api.lendapp.example/router/get/android/360/1.1.2?msg=/SystemService.svc/getBankList", null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					if (arg2 != null && !arg2.equals("")) {
						String str = new String(arg2, 0, arg2.length, "UTF-8");
						System.out.println("KKK银行成功=" + str);
						CMBankListInfo bankInfo = CMGsonUtils.jsonbean(str, CMBankListInfo.class);
						if (bankInfo != null && bankInfo.state != null) {
							if (bankInfo.state.equals("1")) {
								if (bankInfo.data != null && !bankInfo.data.equals("")) {
									Message msg = new Message();
									msg.what = 106;
									msg.obj = bankInfo;
									hand.handleMsg(msg);
								}
							} else {
								bankInfo.state.equals("0");
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
			}
		});
	}

	/**
	 * Sends a GET for the province list, with no login data. It follows the same rule as
	 * getBankList: what 107 is sent only for state "1" with data, and nothing in every other case.
	 */
	public void getProvinces(final IhandleMessge hand) {
		/**
		 * 获取二级省列表
		 */
		CMRequest.doGetRequest("http://api.lendapp.example/router/get/android/360/1.1.2?msg=/SystemService.svc/getProvinces", null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					if (arg2 != null && !arg2.equals("")) {
						String str = new String(arg2, 0, arg2.length, "UTF-8");
						System.out.println("KKKK省处理=" + str);
						CMProvincesInfo provincesInfo = CMGsonUtils.jsonbean(str, CMProvincesInfo.class);

						if (provincesInfo != null && provincesInfo.state != null) {
							if (provincesInfo.state.equals("1")) {
								if (provincesInfo.data != null && !provincesInfo.data.equals("")) {
									Message msg = new Message();
									msg.obj = provincesInfo;
									msg.what = 107;
									hand.handleMsg(msg);
								}
							} else {
								provincesInfo.state.equals("0");
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

			}
		});
	}

	/**
	 * Sends a GET for the cities of the province given as the path tail. Unlike the province call,
	 * every reply body is dispatched as what 108 whatever its state, and "-1" then shows errorInfo
	 * as a toast.
	 */
	public void getCity(final IhandleMessge hand, final String provinces) {
		/**
		 * 获取二级市列表
		 */
		System.out.println("获取市==http://api.lendapp.example/router/get/android/360/1.1.2?msg=/SystemService.svc/getCities/" + provinces);
		CMRequest.doGetRequest("http://api.lendapp.example/router/get/android/360/1.1.2?msg=/SystemService.svc/getCities/" + provinces, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					if (arg2 != null && !arg2.equals("")) {
						String str = new String(arg2, 0, arg2.length, "UTF-8");
						System.out.println("KKKK市处理=" + str);
						CMCityInfo cityInfo = CMGsonUtils.jsonbean(str, CMCityInfo.class);
						Message msg = new Message();
						msg.what = 108;
						msg.obj = cityInfo;
						hand.handleMsg(msg);
						if (cityInfo != null && cityInfo.state != null) {
							if (cityInfo.state.equals("1")) {
								if (cityInfo.data != null) {
									cityInfo.data.equals("");
								}
							} else if (cityInfo.state.equals("0")) {

							} else if (cityInfo.state.equals("-1")) {
								if (CMByteToString.isNotNull(cityInfo.errorInfo)) {
									Toast.makeText(context, cityInfo.errorInfo, 1000).show();
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

				// A failure sends what 108 with a null obj, so a city picker can stop waiting even
				// without data.
				Message msg = new Message();
				msg.what = 108;
				hand.handleMsg(msg);

				System.out.println("KKK获取市失败");
			}
		});
	}

	/**
	 * Reads bank code, province and city from info when the method is called, so info must be
	 * non-null and later changes to it do not affect the request. The path order is bankCode,
	 * province, city.
	 */
	public void getBranchBankTitles(final IhandleMessge hand, CMBankCardInfo info) {
		/**
		 * 获取开户行列表
		 */

		final String locationProvince = info.getProvince();
		final String locationCity = info.getCity();
		final String bankCode = info.getBankCode();

		System.out.println("KKK开户行url==http://api.lendapp.example/router/get/android/360/1.1.2?msg=/SystemService.svc/bankTitleList/" + bankCode + "/" + locationProvince + "/" + locationCity);
		CMRequest.doGetRequest("http://api.lendapp.example/router/get/android/360/1.1.2?msg=/SystemService.svc/bankTitleList/" + bankCode + "/" + locationProvince + "/" + locationCity, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

				try {
					if (arg2 != null && !arg2.equals("")) {
						String str = new String(arg2, 0, arg2.length, "UTF-8");
						System.out.println("KKKK开户行成功=" + str);
						CMBankTitleListInfo bankTitleListInfo = CMGsonUtils.jsonbean(str, CMBankTitleListInfo.class);
						if (bankTitleListInfo != null && bankTitleListInfo.state != null) {
							// what 104 is sent only for state "1" with data. Other states send
							// nothing, and a transport failure only shows a toast.
							if (bankTitleListInfo.state.equals("1")) {
								if (bankTitleListInfo.data != null && !bankTitleListInfo.data.equals("")) {
									Message msg = new Message();
									msg.obj = bankTitleListInfo;
									msg.what = 104;
									hand.handleMsg(msg);
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				System.out.println("KKKK开户行失败=" + arg0);
				Toast.makeText(context, "添加开户行失败", 1000).show();
			}
		});
	}

	/**
	 * Sends a GET with a fixed platform segment followed by uid to fetch the referral link. what
	 * 122 is sent whenever parsing yields a non-null CMRecommendFriUrlInfo, and a failure is only
	 * logged.
	 */
	public void getRecommendFriendURL(final IhandleMessge hand) {
		/**
		 * 获取推荐链接
		 */
		System.out.println("KKK获取推荐链接url=http://api.lendapp.example/router/get/android/360/1.1.2?msg=/UserCenterService.svc/recommendFriendURL/android/" + uid);

		CMRequest.doGetRequest("http://api.lendapp.example/router/get/android/360/1.1.2?msg=/UserCenterService.svc/recommendFriendURL/android/" + uid, null, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				if (arg2 != null) {
					String json = CMByteToString.getFinalJson(arg2);
					System.out.println("KKK推荐链接success=" + json);
					CMRecommendFriUrlInfo info = CMGsonUtils.jsonbean(json, CMRecommendFriUrlInfo.class);
					if (info != null) {
						Message msg = new Message();
						msg.what = 122;
						msg.obj = info;
						hand.handleMsg(msg);

						if (info.state != null && !info.state.equals("1")) {
							if (info.state.equals("0")) {
								if (info.errorInfo != null) {
									String errorInfo = info.errorInfo;
								}
							} else if (info.state.equals("-1")) {
								if (info.errorInfo != null) {
									String errorInfo = info.errorInfo;
								}
							}
						}
					}
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				System.out.println("KKK获取链接fail=" + arg0);
			}
		});
	}

	/**
	 * Sends a POST that adds productCode to the user's favourites, with uid first in the path. Any
	 * reply is dispatched as what 11 with a CMCollectOrCancel, and a failure is silent.
	 */
	public void collect(final IhandleMessge hand, String productCode) {
		// 收藏产品
		Log.e("收藏", "收藏__http://api.lendapp.example/router/post/android/360/1.1.2?msg=/ProductService.svc/collectProduct/" + uid + "/" + productCode);
		CMRequest.doPostRequest("http://api.lendapp.example/router/post/android/360/1.1.2?msg=/ProductService.svc/collectProduct/" + uid + "/" + productCode, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String jsonStr = CMByteToString.getFinalJson(arg2);
				// The static uid here is read when the reply arrives, so if getInstance ran in
				// between, the logged uid can differ from the one in the request.
				System.out.println("KKurl :http://api.lendapp.example/router/post/android/360/1.1.2?msg=/ProductService.svc/collectProduct/" + uid + "/" + productCode);
				System.out.println("KK收藏json: " + jsonStr);
				CMCollectOrCancel bean = CMGsonUtils.jsonbean(jsonStr, CMCollectOrCancel.class);
				Message msg = new Message();
				msg.obj = bean;
				msg.what = 11;
				hand.handleMsg(msg);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

			}
		});
	}

	/**
	 * Sends a POST that removes a favourite. It returns the same CMCollectOrCancel type as
	 * collect, but as what 12, so the handler separates add from remove by what. A failure is
	 * silent.
	 */
	public void cancelCollect(final IhandleMessge hand, String params) {
		// 取消收藏产品
		CMRequest.doPostRequest("http://api.lendapp.example/router/post/android/360/1.1.2?msg=/ProductService.svc/cancelCollectProduct/" + uid + "/" + params, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String jsonStr = CMByteToString.getFinalJson(arg2);
				System.out.println("url :http://api.lendapp.example/router/post/android/360/1.1.2?msg=/ProductService.svc/cancelCollectProduct/" + uid + "/" + params);
				System.out.println("取消收藏json: " + jsonStr);
				CMCollectOrCancel cmCollectOrCancel = CMGsonUtils.jsonbean(jsonStr, CMCollectOrCancel.class);
				Message msg = new Message();
				msg.obj = cmCollectOrCancel;
				msg.what = 12;
				hand.handleMsg(msg);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

			}
		});
	}

	/**
	 * 获取系统通知列表
	 */
	public void systemNotification(final IhandleMessge hand, String pageIndex) {
		// Pages through notices with path uid, pageIndex, token; only uid and pageIndex are
		// logged.
		System.out.println("KKK系统通知url=http://api.lendapp.example/router/get/android/360/1.1.2?msg=/UserCenterService.svc/getNoticeList/" + uid + "/" + pageIndex);

		CMRequest.doGetRequest("http://api.lendapp.example/router/get/android/360/1.1.2?msg=/UserCenterService.svc/getNoticeList/" + uid + "/" + pageIndex + "/" + token, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				if (arg2 != null) {
					String json = CMByteToString.getFinalJson(arg2);
					System.out.println("KKK系统通知成功=" + json);
					CMSystemNotificationInfo notification = CMGsonUtils.jsonbean(json, CMSystemNotificationInfo.class);

					Message msg = new Message();
					msg.obj = notification;
					msg.what = 112;
					// The reply is dispatched as what 112 before its state is examined, and the
					// state checks that follow have no effect on the caller.
					hand.handleMsg(msg);

					if (notification != null && notification.state != null) {
						if (notification.state.equals("1")) {
							CMSystemNotificationInfo.Data data = notification.data;
						} else if (notification.state.equals("0")) {
							String err = notification.errorInfo;
						}
					}
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

				System.out.println("KKK获取系统通知失败=" + arg0);
				// A failure shows a toast and also sends what 112 with a null obj.
				Toast.makeText(context, "获取系统通知失败", 1000).show();
				Message msg = new Message();
				msg.what = 112;
				hand.handleMsg(msg);
			}
		});
	}

	/**
	 * Sends a POST that marks notices read, with params as the path tail. The handler gets what
	 * 114 only when state is "1". Any other state, and any transport failure, sends nothing.
	 */
	public void setNoticeReaded(final IhandleMessge hand, String params) {
		/**
		 * 系统通知为已读
		 */
		System.out.println("KKK系统通知为已读url=http://api.lendapp.example/router/post/android/360/1.1.2?msg=/UserCenterService.svc/setNoticeReaded/" + params);

		CMRequest.doPostRequest("http://api.lendapp.example/router/post/android/360/1.1.2?msg=/UserCenterService.svc/setNoticeReaded/" + params, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				if (arg2 != null) {
					String json = CMByteToString.getFinalJson(arg2);
					System.out.println("KKK已读成功=" + json);
					CMAddBankCardResultInfo info = CMGsonUtils.jsonbean(json, CMAddBankCardResultInfo.class);
					if (info != null) {
						if (info.state.equals("1")) {

							Message msg = new Message();
							msg.what = 114;
							msg.obj = info;
							hand.handleMsg(msg);
						} else {
							info.state.equals("0");
						}
					}
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				System.out.println("KKK已读失败=" + arg0);
			}
		});
	}

	/**
	 * Here params supplies the whole msg query value under a different router path, not just a
	 * path tail, so the caller must build the complete service path itself. The reply is parsed
	 * into CMViricationCodeBean and sent as what 21, and a failure is silent.
	 */
	public void resetDealPass(final IhandleMessge hand, String params) {
		/**
		 * 重置交易密码
		 */
		CMRequest.doPostRequest("http://api.lendapp.example/router/I/android/360/1.1.2?msg=" + params, null, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String json = CMByteToString.getFinalJson(arg2);
				System.out.println("重置交易密码Json: " + json);
				CMViricationCodeBean bean = CMGsonUtils.jsonbean(json, CMViricationCodeBean.class);
				Message msg = new Message();
				msg.what = 21;
				msg.obj = bean;
				hand.handleMsg(msg);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

			}
		});

	}

	/**
	 * Uses the same router and the same full-msg convention as resetDealPass, but sends a GET and
	 * replies with what 20, so the two steps of a trade-password reset are told apart by what.
	 */
	public void resetDealPassForSend(final IhandleMessge hand, String params) {
		/**
		 * 重置交易密码（发送验证码）
		 */
		System.out.println("充值交易密码发送验证码URL :http://api.lendapp.example/router/I/android/360/1.1.2?msg=" + params);
		CMRequest.doGetRequest("http://api.lendapp.example/router/I/android/360/1.1.2?msg=" + params, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String json = CMByteToString.getFinalJson(arg2);
				System.out.println("重置密码发送验证码Json :" + json);
				CMViricationCodeBean bean = CMGsonUtils.jsonbean(json, CMViricationCodeBean.class);
				Message msg = new Message();
				msg.what = 20;
				msg.obj = bean;
				hand.handleMsg(msg);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

			}
		});
	}

	/**
	 * Builds the top-up page address synchronously and sends no request: the app version and uid
	 * become path segments, followed by the MD5 of uid and the MD5 of a fixed key string.
	 */
	public String getChongzhiUrl() {
		String version = CMDevice.getInstance(context).getDeviceMsg().getSoftwareVersion();
		String uid_md5 = CMMD5Utils.getMD5(uid);
		String key = CMMD5Utils.getMD5("APP_SIGN_KEY_PLACEHOLDER");
		// The two digests are joined with nothing between them. For example, version "2.0" and uid
		// "42" give the segments 2.0 and 42, followed by MD5("42") immediately followed by MD5 of
		// the key.
		String chongzhiUrl = "http://m.lendapp.example/api/olpGW/topUp/Android/" + version + "/" + uid + "/" + uid_md5 + key;
		return chongzhiUrl;
	}

	/**
	 * Sends a POST for the user's investment list described by params. what 120 is sent only when
	 * state is "1". Other states and failures send nothing.
	 */
	public void getMyInvestList(final IhandleMessge hand, String params) {
		// 获取我的投资列表
		System.out.println("KKK获取我的投资列表url=http://api.lendapp.example/router/post/android/360/1.1.2?msg=/ProductService.svc/userInvestList/" + params);
		CMRequest.doPostRequest("http://api.lendapp.example/router/post/android/360/1.1.2?msg=/ProductService.svc/userInvestList/" + params, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				if (arg2 != null) {
					String json = CMByteToString.getFinalJson(arg2);
					System.out.println("KKK我的投资列表成功=" + json);
					CMMyInvestInfo info = CMGsonUtils.jsonbean(json, CMMyInvestInfo.class);
					if (info != null) {
						if (info.state.equals("1")) {

							Message msg = new Message();
							msg.what = 120;
							msg.obj = info;
							hand.handleMsg(msg);
						} else if (info.state.equals("0")) {
							String err = info.errorInfo;
						}
					}
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				System.out.println("KKK我的投资列表失败=" + arg0);
			}
		});

	}

	/**
	 * Sends a POST with uid and token to fetch the real name. Any body accepted by isNotNull
	 * becomes what 130, and a failure sends what 130 with a null obj.
	 */
	public void getUserName(final IhandleMessge hand) {
		// 获取用户姓名（uid,token）
		CMRequest.doPostRequest("http://api.lendapp.example/router/post/android/360/1.1.2?msg=/UserCenterService.svc/getUserName/" + uid + "/" + token, null, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				if (CMByteToString.isNotNull(arg2)) {
					String json = CMByteToString.getFinalJson(arg2);
					System.out.println("KKKK用户姓名===" + json);
					CMGetRealUserName info = CMGsonUtils.jsonbean(json, CMGetRealUserName.class);
					Message msg = new Message();
					msg.obj = info;
					msg.what = 130;
					hand.handleMsg(msg);
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				System.out.println("KKKK用户姓名fail===" + arg0);
				Message msg = new Message();
				msg.what = 130;
				hand.handleMsg(msg);
			}
		});
	}

	public void getData(final IhandleMessge hand) {
		// This GET goes to its own fixed host and path rather than to the router prefix used by
		// every other request. It does not include uid or token.
		CMRequest.doGetRequest("http://192.168.0.200:8089/SystemService.svc/ErrorReturnIII/Platform/versionCode", null, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				if (arg2 != null) {
					String json = CMByteToString.getFinalJson(arg2);
					System.out.println("KKKjson="+json);
					CMBannerInfoBean info = CMGsonUtils.jsonbean(json, CMBannerInfoBean.class);
					// what 121 is sent only when parsing yields a non-null CMBannerInfoBean. A
					// null body and a null parse result are only logged under separate messages,
					// while a failure sends 121 with a null obj.
					if (info != null) {
						Message msg = new Message();
						msg.what = 121;
						msg.obj = info;
						hand.handleMsg(msg);

						if (info.state == null || !info.state.equals("1")) {
							if (info.state != null && info.state.equals("0")) {
								String errorInfo = info.errorInfo;
							} else if (info.state != null && info.state.equals("-1")) {
								String errorInfo = info.errorInfo;
							} else {
								System.out.println("KKK返回的state值错误state=" + info.state);
							}
						}
					} else {
						System.out.println("KKK解析后对象为null");
					}
				} else {
					System.out.println("KKKarg2==null");
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				Message msg = new Message();
				msg.what = 121;
				hand.handleMsg(msg);
				System.out.println("KKK失败错误码arg0=" + arg0);
			}
		});
	}

	/**
	 * 验证验证码
	 * @param hand
	 */
	public void CheckValidateCode(String params,final IhandleMessge hand) {

		// Note the argument order: params comes first and the handler second, the reverse of the
		// other methods. A GET checks the code, and the reply is dispatched as what 22 with a
		// CMChangePasswordBean, with "-1" then showing errorInfo as a toast.
		System.out.println("KKK验证验证码=http://api.lendapp.example/router/get/android/360/1.1.2?msg=/SystemService.svc/CheckValidateCode/" + params);
		CMRequest.doGetRequest("http://api.lendapp.example/router/get/android/360/1.1.2?msg=/SystemService.svc/CheckValidateCode/" + params, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				if (CMByteToString.isNotNull(arg2)) {
					String json = CMByteToString.getFinalJson(arg2);
					System.out.println("KKK验证验证码返回success=" + json);
					CMChangePasswordBean info = CMGsonUtils.jsonbean(json, CMChangePasswordBean.class);
					Message msg = new Message();
					msg.what = 22;
					msg.obj = info;
					hand.handleMsg(msg);
					if (CMByteToString.isNotNull(info)) {
						if (CMByteToString.isNotNull(info.state)) {
							if (info.state.equals("-1")) {
								if (CMByteToString.isNotNull(info.errorInfo)) {
									Toast.makeText(context, info.errorInfo, 1000).show();
								}
							}
						}
					}

				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				System.out.println("KKK验证验证码接口错误");
				// A failure sends what 22 with a null obj, so the verification screen can leave
				// its waiting state.
				Message msg = new Message();
				msg.what = 22;
				hand.handleMsg(msg);
			}
		});
	}
}
