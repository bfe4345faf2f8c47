/*
 * Base for most activities here. It records the most recently created or resumed activity in a
 * static field and reports resume and pause to Umeng MobclickAgent analytics. It also offers
 * helpers for the loading dialog, toasts, network state and a full-screen guide image; subclasses
 * set their own layout.
 */
package com.talreza.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talreza.R;
import com.talreza.dialog.CMShowProgressDialog;
import com.talreza.util.CMByteToString;
import com.umeng.analytics.MobclickAgent;

/**
 * @Description: activity基类(不设置布局,由子类setContentView).
 */
public class CMBaseActivity extends Activity {

	private static CMBaseActivity instance;

	/** 最近创建或显示的activity */
	public static CMBaseActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Updated on resume as well as on create, so returning to an older activity makes it
		// current again.
		instance = this;
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/** 弹出加载对话框 */
	public CMShowProgressDialog showMyProDialog() {
		return CMByteToString.showMyProDialog(this);
	}

	public void showToast(String msg, int duration) {
		Toast.makeText(this, msg, duration).show();
	}

	public View getViewById(int id) {
		return findViewById(id);
	}

	/** WIFI或移动网络已连接时返回true */
	public boolean getDeviceNetwork() {
		return CMByteToString.getDeviceNetwork(this);
	}

	/** 全屏显示引导图,点击关闭(是否首次由调用者判断) */
	public void showGuideDialog(int drawableRes) {
		// The dialog holds one ImageView stretched to fill it; a tap on the image or outside it
		// closes the dialog.
		final Dialog dialog = new Dialog(this, R.style.guideEmptyTheme);
		ImageView iv = new ImageView(this);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setImageResource(drawableRes);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		// The window is sized to match its parent after show(), so the dialog covers the whole
		// screen.
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	public RelativeLayout.LayoutParams getRelativeLayoutParams(int viewId) {
		// Works only for views whose layout params are RelativeLayout params; otherwise the cast
		// throws ClassCastException.
		return (RelativeLayout.LayoutParams) findViewById(viewId).getLayoutParams();
	}

	/** 有网络显示内容,隐藏无网络布局;无网络时相反 */
	public void changeLayout(View content, View noNetwork) {
		// Network state is read once, so the two views always get opposite visibility; a null view
		// is skipped.
		boolean network = getDeviceNetwork();
		if (content != null) {
			content.setVisibility(network ? View.VISIBLE : View.GONE);
		}
		if (noNetwork != null) {
			noNetwork.setVisibility(network ? View.GONE : View.VISIBLE);
		}
	}

	class TimeThread extends Thread {
	}
}
