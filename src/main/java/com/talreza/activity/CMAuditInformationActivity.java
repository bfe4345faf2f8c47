/*
 * Shows the review records of one product, reusing the investment-record layout. onCreate reads
 * productCode, then getData shows a progress dialog and asks CMProduct for the records. The reply
 * arrives in handleMsg with what 5, which fills the list or shows an empty tip, and in both cases
 * closes the dialog and ends any pull-to-refresh. A pull refresh repeats only the request, without
 * the dialog.
 */
package com.talreza.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talreza.R;
import com.talreza.adapter.CMAuditInformationAdapter;
import com.talreza.bean.CMVerifyRecordsBean;
import com.talreza.cmm.CMProduct;
import com.talreza.cmm.CMUser;
import com.talreza.dialog.CMShowProgressDialog;
import com.talreza.network.IhandleMessge;
import com.talreza.util.CMByteToString;
import com.talreza.util.CMIsLogin;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

/**
 * 产品的审核信息。extra: productCode。数据：CMProduct.getVerifyRecords → what 5。
 * 没有自己的布局：借用投资记录的 activity_recordinvestment，隐藏投资概况和表头，显示 tv_audit_records。
 */
public class CMAuditInformationActivity extends CMBaseActivity implements View.OnClickListener, IhandleMessge,
		PullToRefreshBase.OnRefreshListener<ScrollView> {

	private ImageView iv_back;
	private TextView navigation_title, tv_recordinvestment_chongzhi, tv_audit_records, tv_tips;
	private PullToRefreshScrollView pull_investment_scrollview;
	private ListView lv_investrecord;

	private Context mContext;
	private CMShowProgressDialog proDialog;//加载框
	/**
	 * Comes from the "productCode" extra; it stays null when the intent has no extras and is
	 * passed to the request as is.
	 */
	private String productCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		setContentView(R.layout.activity_recordinvestment);
		CMApp.getInstance().addActivity(this);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			productCode = bundle.getString("productCode");
		}
		findView();
		setListen();
		getData();
	}

	private void findView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		navigation_title = (TextView) findViewById(R.id.navigation_title);
		navigation_title.setText("审核信息");
		tv_recordinvestment_chongzhi = (TextView) findViewById(R.id.tv_recordinvestment_chongzhi);
		pull_investment_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_investment_scrollview);
		tv_audit_records = (TextView) findViewById(R.id.tv_audit_records);
		tv_tips = (TextView) findViewById(R.id.tv_tips);
		lv_investrecord = (ListView) findViewById(R.id.lv_investrecord);
		// 投资概况和投资记录表头不属于审核信息
		findViewById(R.id.rl_all_bottom).setVisibility(View.GONE);
		findViewById(R.id.ll_total_investment).setVisibility(View.GONE);
		tv_audit_records.setVisibility(View.VISIBLE);
	}

	private void setListen() {
		iv_back.setOnClickListener(this);
		tv_recordinvestment_chongzhi.setOnClickListener(this);
		pull_investment_scrollview.setOnRefreshListener(this);
	}

	private void getData() {
		// A dialog is created only when none is pending, so a second getData call before the reply
		// does not stack dialogs.
		if (proDialog == null) {
			proDialog = showMyProDialog();
		}
		CMProduct.getInstance(mContext).getVerifyRecords(this, productCode);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		// The top-up link opens CMShowWebViewActivity with "activity" set to "CMHomeActivity",
		// which that page titles as top-up; a user who is not logged in is sent to the login page
		// instead.
		case R.id.tv_recordinvestment_chongzhi:
			if (CMIsLogin.isLogin(mContext)) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("activity", "CMHomeActivity");
				bundle.putString("url", CMUser.getInstance(mContext).getChongzhiUrl());
				intent.putExtras(bundle);
				intent.setClass(mContext, CMShowWebViewActivity.class);
				startActivity(intent);
			} else {
				startActivity(new Intent(mContext, CMLogonActivity.class));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void handleMsg(Message msg) {
		switch (msg.what) {
		case 5:
			CMVerifyRecordsBean bean = (CMVerifyRecordsBean) msg.obj;
			// 适配器要求 bean.data.verifyRecords 不为空
			if (CMByteToString.isNotNull(bean) && "1".equals(bean.state) && CMByteToString.isNotNull(bean.data)
					&& bean.data.verifyRecords != null && bean.data.verifyRecords.size() > 0) {
				lv_investrecord.setAdapter(new CMAuditInformationAdapter(mContext, bean));
				lv_investrecord.setVisibility(View.VISIBLE);
				tv_tips.setVisibility(View.GONE);
			} else {
				// Every failure ends up here: a null bean, a state other than "1", or a missing or
				// empty record list. The server's errorInfo is toasted only when present, and the
				// tip text replaces the list.
				if (CMByteToString.isNotNull(bean) && CMByteToString.isNotNull(bean.errorInfo)) {
					showToast(bean.errorInfo, 1000);
				}
				lv_investrecord.setVisibility(View.GONE);
				tv_tips.setText("暂无审核信息");
				tv_tips.setVisibility(View.VISIBLE);
			}
			// Runs on success and failure alike, so neither the dialog nor the refresh spinner is
			// left showing; clearing proDialog lets a later getData create a new one.
			if (proDialog != null && proDialog.isShowing()) {
				proDialog.dismiss();
			}
			proDialog = null;
			pull_investment_scrollview.onRefreshComplete();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		//下拉刷新
		CMProduct.getInstance(mContext).getVerifyRecords(this, productCode);
	}
}
