/*
 * Collects an investment amount, a term in months and an annual rate, plus an investment way and a
 * product type from two spinners, then validates them and opens CMCalculatorResultActivity. The
 * checks run in a fixed order: empty fields, an amount starting with zero, an amount text longer
 * than eight characters, a term over 60 and a rate over 24. The first check that fails shows a
 * dialog and stops the calculation. A separate recharge link opens the user's recharge URL in a
 * web view when logged in, or the logon screen otherwise. One AlertDialog.Builder made in onCreate
 * is reused for every dialog.
 */
package com.talreza.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.talreza.R;
import com.talreza.adapter.CMSpinnerAdapter;
import com.talreza.cmm.CMUser;
import com.talreza.util.CMIsLogin;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Description: 手机数据计算器 PackageName:com.talreza.activity
 * ClassName：CMCalculatorActivity
 */
public class CMCalculatorActivity extends CMBaseActivity implements
		OnClickListener {
	private LinearLayout ll_calculate;
	private Spinner sp_wayofinvest;
	private Spinner sp_product_type;
	private Context mContext;
	private ImageView iv_back;
	private CMSpinnerAdapter adapter_producttype;
	private CMSpinnerAdapter adapter_way;
	private TextView tv_calculator_chongzhi;
	private EditText ed_calculator_money;
	private int rates;
	/**
	 * The amount and term are set only after the empty-field check passes, so they hold the last
	 * parsed input.
	 */
	private int month;
	private double money;
	private EditText ed_calculator_month;
	private EditText ed_calculator_rates;
	private String way;
	/**
	 * Every dialog reuses this builder, and each use sets the cancelable flag, message and button
	 * again, so no dialog keeps another's text or click action.
	 */
	private AlertDialog.Builder builder;

	/**
	 * These labels must match the literals compared in onClick; if a label changes without its
	 * literal, every choice is logged through the else branch.
	 */
	private String[] productTypeStr = { "精品理财", "散标投资" };
	private String[] wayofinvestStr = { "利益复投", "按月返息" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		setContentView(R.layout.activity_calculator);
		CMApp.getInstance().addActivity(this);
		findView();
		setListen();
		// The builder is created after the views, once per activity instance.
		builder = new AlertDialog.Builder(mContext);
	}

	private void findView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_calculator_chongzhi = (TextView) findViewById(R.id.tv_calculator_chongzhi);
		ed_calculator_money = (EditText) findViewById(R.id.ed_calculator_money);
		ed_calculator_month = (EditText) findViewById(R.id.ed_calculator_month);
		ed_calculator_rates = (EditText) findViewById(R.id.ed_calculator_rates);
		sp_wayofinvest = (Spinner) findViewById(R.id.sp_wayofinvest);
		sp_product_type = (Spinner) findViewById(R.id.sp_product_type);
		adapter_way = new CMSpinnerAdapter(mContext,
				R.layout.personalinfo_spinner_item, wayofinvestStr);
		sp_wayofinvest.setAdapter(adapter_way);
		adapter_producttype = new CMSpinnerAdapter(mContext,
				R.layout.personalinfo_spinner_item, productTypeStr);
		sp_product_type.setAdapter(adapter_producttype);
		ll_calculate = (LinearLayout) findViewById(R.id.ll_calculate);
	}

	private void setListen() {
		tv_calculator_chongzhi.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		ll_calculate.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Map<String, String> map;
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.tv_calculator_chongzhi:
			if (CMIsLogin.isLogin(mContext)) {// 判断是否登录
				Intent rechargeIntent = new Intent();
				Bundle bundle = new Bundle();
				// The recharge screen receives the literal name CMHomeActivity as its activity
				// key, together with the user's recharge URL.
				bundle.putString("activity", "CMHomeActivity");
				bundle.putString("url", CMUser.getInstance(mContext)
						.getChongzhiUrl());
				rechargeIntent.putExtras(bundle);
				rechargeIntent.setClass(mContext, CMShowWebViewActivity.class);
				startActivity(rechargeIntent);
			} else {
				startActivity(new Intent(mContext, CMLogonActivity.class));
			}
			break;
		case R.id.ll_calculate:
			String moneys = ed_calculator_money.getText().toString();
			String months = ed_calculator_month.getText().toString();
			String ratess = ed_calculator_rates.getText().toString();

			// If any field is empty or holds only a point, only a notice dialog is shown and nothing
			// is calculated.
			if (moneys.replace(".", "").equals("") || months.equals("") || ratess.replace(".", "").equals("")) {
				// Because the dialog cannot be cancelled, its do-nothing button is the only way to
				// close it, and the fields are left as they were.
				builder.setCancelable(false).setMessage("请输入计算信息")
						.setNegativeButton("确定", new DialogInterface.OnClickListener() {
							@SuppressLint("CommitPrefEdits")
							public void onClick(DialogInterface dialogInterface,
									int i) {
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			} else {
				// Money is parsed as a double and month as an int, through a double so that a long
				// run of digits gives a large month for the check below instead of failing to parse.
				money = Double
						.parseDouble(ed_calculator_money.getText().toString());

				month = (int) Double.parseDouble(ed_calculator_month.getText()
						.toString());
				// The investment way is passed on as the spinner's display label, not as an index.
				way = sp_wayofinvest.getSelectedItem().toString();
				System.out.println(money + month);
				// A leading zero is rejected even for a valid value, so "0.5" and "05" both fail
				// here, and the button clears the amount field.
				if (ed_calculator_money.getText().toString().startsWith("0")) {
					builder.setCancelable(false).setMessage("请输入正确的投资金额")
							.setNegativeButton("确定", new DialogInterface.OnClickListener() {
								@SuppressLint("CommitPrefEdits")
								public void onClick(
										DialogInterface dialogInterface, int i) {
									ed_calculator_money.setText("");
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
					return;
				}
				// The length counts the raw text including any point: "12345678" passes, while
				// "123456789" and "1234567.5" are both rejected.
				if (moneys.length() > 8) {
					builder.setCancelable(false).setMessage("请输入8位数字以内的数字")
							.setNegativeButton("确定", new DialogInterface.OnClickListener() {
								@SuppressLint("CommitPrefEdits")
								public void onClick(
										DialogInterface dialogInterface, int i) {
									ed_calculator_money.setText("");
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
					return;
				}
				// The term was truncated when parsed, so "60.9" becomes 60 and passes, while 61 is
				// rejected and its field cleared.
				if (month > 60) {
					builder.setCancelable(false).setMessage("请输入60以内的数字")
							.setNegativeButton("确定", new DialogInterface.OnClickListener() {
								@SuppressLint("CommitPrefEdits")
								public void onClick(
										DialogInterface dialogInterface, int i) {
									ed_calculator_month.setText("");
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
					return;
				} else if (Double.valueOf(ratess) > 24) {
					builder.setCancelable(false).setMessage("请输入24以内的数字")
							.setNegativeButton("确定", new DialogInterface.OnClickListener() {
								@SuppressLint("CommitPrefEdits")
								public void onClick(
										DialogInterface dialogInterface, int i) {
									ed_calculator_rates.setText("");
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
					return;
				}

				// 计算页面，投资方式
				if (sp_wayofinvest.getSelectedItem().toString()
						.equals("按月返息")) {
					map = new HashMap<String, String>();
					map.put("type", "计算页面，按月返息按钮");
					MobclickAgent.onEvent(mContext, "calculatorpage", map);
				} else {
					map = new HashMap<String, String>();
					map.put("type", "计算页面，利益复投按钮");
					MobclickAgent.onEvent(mContext, "calculatorpage", map);
				}
				// 计算页面，产品类型
				if (sp_product_type.getSelectedItem().toString()
						.equals("精品理财")) {
					map = new HashMap<String, String>();
					map.put("type", "计算页面，精品理财按钮");
					MobclickAgent.onEvent(mContext, "calculatorpage", map);
				} else {
					map = new HashMap<String, String>();
					map.put("type", "计算页面，散标投资按钮");
					MobclickAgent.onEvent(mContext, "calculatorpage", map);
				}
				// 计算页面，计算按钮
				map = new HashMap<String, String>();
				map.put("type", "计算页面，计算按钮");
				MobclickAgent.onEvent(mContext, "calculatorpage", map);

				// The result screen receives the amount as a double, the term as an int, the typed
				// rate as its raw string under ratess, and the way label.
				Intent intent = new Intent(mContext,
						CMCalculatorResultActivity.class);
				Bundle bundle = new Bundle();
				bundle.putDouble("money", money);
				bundle.putInt("month", month);
				bundle.putInt("rates", rates);
				bundle.putString("ratess", ratess);
				bundle.putString("way", way);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Closing here also serves the back icon, which routes through this method.
		super.onBackPressed();
		finish();
	}

}
