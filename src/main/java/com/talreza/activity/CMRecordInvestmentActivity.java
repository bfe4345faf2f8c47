/*
 * Shows a product's funding progress and its list of investments. showProduct fills progress,
 * invested amount, remaining amount and repayment method from the extras. getData then shows the
 * loading dialog and asks CMProduct for the records. handleMsg with what 4 fills the list and
 * count or shows an empty tip, then closes the dialog and ends pull-to-refresh. Pulling down
 * repeats only the request, so the summary keeps the values from the extras.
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
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talreza.R;
import com.talreza.adapter.CMInvestRecordAdapter;
import com.talreza.bean.CMRecordInvestBean;
import com.talreza.cmm.CMProduct;
import com.talreza.cmm.CMUser;
import com.talreza.dialog.CMShowProgressDialog;
import com.talreza.network.IhandleMessge;
import com.talreza.util.CMByteToString;
import com.talreza.util.CMGetProgress;
import com.talreza.util.CMIsLogin;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.math.BigDecimal;
import java.util.List;

/**
 * 产品的投资记录。extras: productCode, repaymentType, total（融资总额）, surplus（可投金额）；
 * total 和 surplus 只在详情数据加载后才传入。数据：CMProduct.getInvestRecords → what 4。
 */
public class CMRecordInvestmentActivity extends CMBaseActivity implements View.OnClickListener, IhandleMessge,
		PullToRefreshBase.OnRefreshListener<ScrollView> {

	private ImageView iv_back;
	private TextView tv_recordinvestment_chongzhi;
	private PullToRefreshScrollView pull_investment_scrollview;
	private ProgressBar proBar;
	private TextView tv_cast_value, tv_record_ishave, tv_record_havent, tv_record_earningsmethod;
	private TextView tv_total_investment, tv_tips;
	private ListView lv_investrecord;

	private Context mContext;
	private CMShowProgressDialog proDialog;//加载框
	/**
	 * Set in showProduct, which must run before getData; it stays null when there are no extras.
	 */
	private String productCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		setContentView(R.layout.activity_recordinvestment);
		CMApp.getInstance().addActivity(this);
		findView();
		setListen();
		showProduct();
		getData();
	}

	private void findView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_recordinvestment_chongzhi = (TextView) findViewById(R.id.tv_recordinvestment_chongzhi);
		pull_investment_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_investment_scrollview);
		proBar = (ProgressBar) findViewById(R.id.proBar);
		tv_cast_value = (TextView) findViewById(R.id.tv_cast_value);
		tv_record_ishave = (TextView) findViewById(R.id.tv_record_ishave);
		tv_record_havent = (TextView) findViewById(R.id.tv_record_havent);
		tv_record_earningsmethod = (TextView) findViewById(R.id.tv_record_earningsmethod);
		tv_total_investment = (TextView) findViewById(R.id.tv_total_investment);
		tv_tips = (TextView) findViewById(R.id.tv_tips);
		lv_investrecord = (ListView) findViewById(R.id.lv_investrecord);
	}

	private void setListen() {
		iv_back.setOnClickListener(this);
		tv_recordinvestment_chongzhi.setOnClickListener(this);
		pull_investment_scrollview.setOnRefreshListener(this);
	}

	/**
	 * 进度、已投、剩余可投、还款方式，都来自详情页传来的 extras。
	 */
	private void showProduct() {
		Bundle bundle = getIntent().getExtras();
		// Without extras nothing is filled, and the request is sent with a null productCode.
		if (bundle == null) {
			return;
		}
		productCode = bundle.getString("productCode");
		String repaymentType = bundle.getString("repaymentType");
		String total = bundle.getString("total");
		String surplus = bundle.getString("surplus");
		if (CMByteToString.isNotNull(repaymentType)) {
			tv_record_earningsmethod.setText("还款方式：" + repaymentType);
		}
		// The progress fields need both total and surplus; if either is missing, those views keep
		// their layout values.
		if (CMByteToString.isNotNull(total) && CMByteToString.isNotNull(surplus)) {
			proBar.setProgress(CMGetProgress.getProgress(total, surplus));
			tv_cast_value.setText(CMGetProgress.getResult(total, surplus));
			try {
				// Invested equals total minus surplus, after dropping every character except
				// digits and dots. For example, "10,000.00" and "2500.00" give 7500.00, which
				// stripTrailingZeros and toPlainString show as "7500". A value with no digits
				// becomes "", which throws, so "--" is shown.
				BigDecimal have = new BigDecimal(total.replaceAll("[^0-9.]", "")).subtract(new BigDecimal(surplus.replaceAll("[^0-9.]", "")));
				tv_record_ishave.setText("已投金额：" + have.stripTrailingZeros().toPlainString() + "元");
			} catch (NumberFormatException e) {
				tv_record_ishave.setText("已投金额：--");
			}
			// surplus is shown exactly as received, without reformatting.
			tv_record_havent.setText("剩余可投：" + surplus + "元");
		}
	}

	private void getData() {
		if (proDialog == null) {
			proDialog = showMyProDialog();
		}
		CMProduct.getInstance(mContext).getInvestRecords(this, productCode);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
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
		case 4:
			CMRecordInvestBean bean = (CMRecordInvestBean) msg.obj;
			List<CMRecordInvestBean.Data.InvestRecords> list = null;
			// The list comes only from a reply with state "1". Any other reply toasts errorInfo
			// when present and falls into the empty branch below.
			if (CMByteToString.isNotNull(bean) && "1".equals(bean.state) && CMByteToString.isNotNull(bean.data)) {
				list = bean.data.investRecords;
			} else if (CMByteToString.isNotNull(bean) && CMByteToString.isNotNull(bean.errorInfo)) {
				showToast(bean.errorInfo, 1000);
			}
			if (list != null && list.size() > 0) {
				// The header count prefers the server's rowCount, which can differ from the number
				// of rows in this reply; the list size is used only when rowCount is empty.
				String count = CMByteToString.isNotNull(bean.data.rowCount) ? bean.data.rowCount : String.valueOf(list.size());
				tv_total_investment.setText("投资记录（共" + count + "笔）");
				lv_investrecord.setAdapter(new CMInvestRecordAdapter(mContext, list));
				lv_investrecord.setVisibility(View.VISIBLE);
				tv_tips.setVisibility(View.GONE);
			} else {
				tv_total_investment.setText("投资记录（共0笔）");
				lv_investrecord.setVisibility(View.GONE);
				tv_tips.setText("暂无投资记录");
				tv_tips.setVisibility(View.VISIBLE);
			}
			// Runs for every what 4 reply, success or not, so the dialog and the refresh spinner
			// always stop.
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

	/**
	 * The refresh neither rereads the extras nor shows the dialog; handleMsg ends the refresh when
	 * the reply arrives.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		//下拉刷新
		CMProduct.getInstance(mContext).getInvestRecords(this, productCode);
	}
}
