/*
 * Shows an about screen with the installed version name, a forced update check, a safety page
 * opened in the web view screen, and a dialog for calling support. onCreate must request the
 * no-title feature before setContentView, and it must set mContext before findView, because
 * findView reads package info through mContext. setListener relies on the views that findView
 * looked up, so the two run in that order. Every tap goes through the single onClick switch. Most
 * branches log an analytics event under "more_msg" with a "type" value before acting.
 */
package com.talreza.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talreza.R;
import com.talreza.util.CMByteToString;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own click listener for the four tappable views, so onClick tells them apart
 * only by view id.
 */
public class CMAboutYunqiandaiActivity extends CMBaseActivity implements
		View.OnClickListener {

	private RelativeLayout rl_checkforupdate;
	private TextView tv_versionName;
	private RelativeLayout rl_safety;
	private RelativeLayout rl_phone;
	private ImageView iv_backhome;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android throws if a window feature is requested after content has been added, so this
		// must stay above setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_aboutyunqiandai);
		CMApp.getInstance().addActivity(this);
		mContext = this;
		findView();
		setListener();
	}

	private void findView() {
		rl_checkforupdate = (RelativeLayout) findViewById(R.id.rl_checkforupdate);
		tv_versionName = (TextView) findViewById(R.id.tv_versionName);
		// 获取应用程序的版本号
		PackageManager p = mContext.getPackageManager();
		try {
			// Reads this app's own package info. A versionName of 2.1 shows as "V2.1". If the
			// lookup fails, only the stack trace is logged and the text view keeps its layout
			// text.
			PackageInfo pinfo = p.getPackageInfo(mContext.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			String versionName = pinfo.versionName;
			tv_versionName.setText("V" + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		rl_safety = (RelativeLayout) findViewById(R.id.rl_safety);
		rl_phone = (RelativeLayout) findViewById(R.id.rl_phone);
		iv_backhome = (ImageView) findViewById(R.id.iv_backhome);
	}

	private void setListener() {
		rl_checkforupdate.setOnClickListener(this);
		rl_safety.setOnClickListener(this);
		rl_phone.setOnClickListener(this);
		iv_backhome.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The back-arrow tap also routes here, so both ways out end the screen the same way.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The update agent keeps its listener: a later check must not reach this closed screen.
		UmengUpdateAgent.setUpdateListener(null);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.iv_backhome:
			onBackPressed();
			break;
		case R.id.rl_checkforupdate:
			Map<String, String> map = new HashMap<String, String>();
			map.put("type", "关于我们页面检查更新按钮");
			MobclickAgent.onEvent(mContext, "more_msg", map);
			// Starts the check at once; the answer arrives through the listener set below, which
			// replaces any listener set before it.
			UmengUpdateAgent.forceUpdate(mContext);

			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

				@Override
				public void onUpdateReturned(int updateStatus,
						UpdateResponse updateInfo) {
					// A status outside 0 to 3 matches no case, and the user sees nothing.
					switch (updateStatus) {
					case 0: // has update
						UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
						break;
					case 1: // has no update
						CMByteToString.showDialog(mContext, "当前已经是最新版本",
								"确定");
						break;
					case 2: // none wifi
						CMByteToString.showDialog(mContext, "没有wifi连接， 只在wifi下更新",
								"确定");
						break;
					case 3: // time out
						CMByteToString.showDialog(mContext, "请求超时，请重试",
								"确定");
						break;
					}
				}

			});
			// 检测版本更新

			break;

		case R.id.rl_safety:
			Map<String, String> map2 = new HashMap<String, String>();
			map2.put("type", "关于我们页面安全保障按钮");
			MobclickAgent.onEvent(mContext, "more_msg", map2);
			// The web view screen gets the caller's class name under "activity" and the page
			// address under "url".
			Intent intent = new Intent(mContext, CMShowWebViewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("activity", CMAboutYunqiandaiActivity.class
					.getName());
			bundle.putString("url", "http://m.lending.example/h/safety.html");
			intent.putExtras(bundle);
			startActivity(intent);
			break;

		case R.id.rl_phone:
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			// Because the dialog is not cancelable, only the two buttons can close it.
			builder.setCancelable(false)
					.setMessage("恭候您的致电:" + "400-123-4567")
					.setPositiveButton("拨打",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Map<String, String> map = new HashMap<String, String>();
									map.put("type", "关于我们客服电话按钮");
									MobclickAgent.onEvent(mContext,
											"more_msg", map);
									// ACTION_CALL dials directly without the dialer's confirmation
									// step, and it needs the CALL_PHONE permission.
									Intent intent = new Intent(
											Intent.ACTION_CALL, Uri
													.parse("tel:"
															+ "4001234567"));
									startActivity(intent);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								// Nothing needs to happen here; AlertDialog dismisses itself after
								// any button click.
								@SuppressLint("CommitPrefEdits")
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});

			AlertDialog alert = builder.create();
			alert.show();

			break;
		}

	}

}
