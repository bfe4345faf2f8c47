/*
 * Lets the user switch a push reminder on or off by adding or removing the tag "JingPinRemind"
 * through the Umeng PushAgent tag manager, and shows the current state as the button's background.
 * Tag calls run in AsyncTasks off the main thread, sharing the tagList field with the main-thread
 * callbacks. changeRemind reloads the tags and redraws the button; it runs on every onResume and
 * after each toggle. A toggle needs a network and push enabled, otherwise only a message appears.
 */
package com.talreza.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talreza.R;
import com.talreza.dialog.CMShowProgressDialog;
import com.talreza.util.CMByteToString;
import com.talreza.util.CMIsLogin;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页项目专区 加推送
 * 
 */
public class CMNoFavoriteProductActivity extends CMBaseActivity implements View.OnClickListener {
	private Context mContext;
	private ImageView iv_backhome;
	private PushAgent mPushAgent;
	/**
	 * Written by the background work of both tasks and read on the main thread in onPostExecute;
	 * null until the first list call succeeds.
	 */
	private List<String> tagList;
	private RelativeLayout imv_remind;

	/**
	 * Created on the first toggle and set back to null when changeRemind dismisses it, so each
	 * toggle gets a fresh dialog.
	 */
	private CMShowProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题
		setContentView(R.layout.activity_nofavoriteproduct);
		mPushAgent = PushAgent.getInstance(this);
		CMApp.getInstance().addActivity(this);
		mContext = this;

		findview();
		setListener();

	}

	@Override
	protected void onResume() {
		super.onResume();
		changeRemind();
	}

	@SuppressLint("CutPasteId")
	private void findview() {
		iv_backhome = (ImageView) findViewById(R.id.iv_backhome);
		imv_remind = (RelativeLayout) findViewById(R.id.imv_remind);
	}

	private void setListener() {
		iv_backhome.setOnClickListener(this);
		imv_remind.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_backhome:
			finish();
			break;

		case R.id.imv_remind:// 精品推送

			if (getDeviceNetwork()) {
				// With push off, a dialog points the user to the more page and no tag is changed.
				if (!CMIsLogin.getPush(mContext)) {
					CMByteToString.showDialog(mContext, "请前往更多页面开启推送", "确定");
				} else {
					if (progressDialog == null) {
						progressDialog = CMByteToString.showProDialog(mContext);
					}
					new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {

							try {
								tagList = mPushAgent.getTagManager().list();
								for (int i = 0; i < tagList.size(); i++) {
									Log.e("", i + tagList.get(i));
									System.out.println("LLLLLL" + tagList.get(i));
								}

								// An empty list and a list without the tag both lead to add; only
								// a present tag is deleted, so each tap flips the state.
								if (tagList.size() != 0) {
									if (tagList.contains("JingPinRemind")) {
										mPushAgent.getTagManager().delete("JingPinRemind");
									} else {
										mPushAgent.getTagManager().add("JingPinRemind");
									}
								} else {
									mPushAgent.getTagManager().add("JingPinRemind");
								}

								// The analytics event is recorded only when the tag calls above
								// did not throw.
								Map<String, String> map = new HashMap<String, String>();
								map.put("type", "首页精品添加提醒按钮");
								MobclickAgent.onEvent(mContext, "remind", map);

							} catch (Exception e) {
								Log.e("mPushAgent", "获取友盟tag列表失败");
								e.printStackTrace();
							}
							return null;
						}

						protected void onPostExecute(Void result) {

							// Reloads the list instead of assuming the toggle worked, so the
							// button shows what the tag manager now reports.
							changeRemind();
						}

					}.execute();
				}

			} else {
				showToast("网络不给力，请检查网络连接", 1000);
			}

			break;

		default:
			break;
		}
	}

	private void changeRemind() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// If this throws, tagList keeps its earlier value, which is null when no list
					// call has succeeded yet.
					tagList = mPushAgent.getTagManager().list();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			protected void onPostExecute(Void result) {
				// A null tagList makes the calls below throw; the catch then logs and leaves the
				// background unchanged.
				try {

					for (int i = 0; i < tagList.size(); i++) {
						Log.e("", tagList.get(i));
					}

					Log.e("", "taglist.size(): " + tagList.size());
					if (!tagList.isEmpty()) {
						Log.e("", "taglist.size(): " + tagList.get(0));
					}
					Log.e("散标Tag", "是否有散标" + tagList.contains("SanBiaoRemind"));
					Log.e("精品Tag", "是否有精品" + tagList.contains("JingPinRemind"));
					if (tagList.contains("JingPinRemind")) {
						imv_remind.setBackgroundResource(R.drawable.nofavorite_deleteremind);
					} else {
						imv_remind.setBackgroundResource(R.drawable.nofavorite_addremind);
					}
					System.out.println("LLLLL切换图片");
				} catch (Exception e) {
					Log.e("", "tagList为空");
				}

				// Outside the try, so the dialog is closed even when the tag list could not be
				// read.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
					System.out.println("LLLLL2");
				}
			}

		}.execute();
	}

}
