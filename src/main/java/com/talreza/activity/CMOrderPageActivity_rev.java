/*
 * An order screen where the user enters an amount to invest in a product, sees the expected
 * interest, optionally applies cash coupons and submits the order. onCreate reads the product
 * details from the launching intent, and onResume asks CMUser for account info. That reply reaches
 * handleMsg (what 101) and fills moneyUseable, the balance that later checks compare against. The
 * coupon button and the confirm button run the same chain of amount checks. The coupon path
 * requests unused coupons (reply what 125) and opens a selection dialog that updates result and
 * the c10…c1000 counters; the confirm path posts those counters as JSON from a background task.
 * Every edit of the amount clears the coupon selection and counters, so coupons must be chosen
 * after the amount is final.
 */
package com.talreza.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talreza.R;
import com.talreza.adapter.CMCashCouponListAdapter;
import com.talreza.bean.CMAddBankCardResultInfo;
import com.talreza.bean.CMCashCouponInfo;
import com.talreza.bean.CMUserAccountInfo;
import com.talreza.cmm.CMProduct;
import com.talreza.cmm.CMUser;
import com.talreza.dialog.CMCashCouponDialog;
import com.talreza.dialog.CMShowProgressDialog;
import com.talreza.network.IhandleMessge;
import com.talreza.util.CMByteToString;
import com.talreza.util.CMCPU;
import com.talreza.util.CMGsonUtils;
import com.talreza.util.CMIsLogin;
import com.talreza.util.CMPutStream;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 订单页面
 * */
public class CMOrderPageActivity_rev extends CMBaseActivity implements View.OnClickListener, IhandleMessge {
	private TextView tv_usecash_coupon, tv_comtitle;
	private ImageView iv_backhome;
	private LinearLayout ll_confirmationofbid, ll_to_recharge;
	private TextView tv_actual_payments_value, tv_cash_coupon_value;
	private Context mContext;
	// 累积金额
	private Double result;
	// 投资金额输入框
	private TextView ed_total_investment_value;
	/**
	 * investment_amount is kept in step with the input field by the text watcher. productType
	 * holds the internal code "sanbiao" or "jingpin" after onCreate maps the display label, and
	 * onBackPressed maps it back.
	 */
	private String investment_amount, productType, productCode, total;
	private String shareCount;
	private String productName;
	private String repaymentType;
	private String investmentCycle;
	private String rateByYear;
	/**
	 * Read from CMIsLogin in onCreate and joined with "/" into the request paths for coupons and
	 * orders.
	 */
	private String uid;
	private String token;
	// 被选中的现金券ID集合
	private List<String> list_choice;
	// 零钱罐余额
	private String moneyUseable = "";
	// 最高可投标金额
	private String maycast;
	/**
	 * Recreated on every keystroke in onTextChanged, so no calculation state carries over between
	 * amounts.
	 */
	private CMCPU cpu;
	private TextView tv_rate_val, tv_maycast_val, tv_account_balance_value, tv_expected_return_value;

	/**
	 * 各面额现金券的选中张数 {10、50、100、500、1000}
	 * **/
	private int c10, c50, c100, c500, c1000;
	// 提交订单时上传的现金券张数json
	private String couponStr;
	/**
	 * Created only when null before a coupon request, then dismissed and nulled in the what 125
	 * handler, so repeated taps while waiting do not stack dialogs.
	 */
	private CMShowProgressDialog proDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cmorder_page_activity_rev);
		CMApp.getInstance().addActivity(this);
		mContext = this;
		findView();
		setListen();
		// Every extra is read as a string. productType must be present because equals is called on
		// it. "散标投资" becomes "sanbiao" and "精品理财" becomes "jingpin"; any other label passes
		// through unchanged and then matches neither minimum-amount rule.
		Bundle bundle = getIntent().getExtras();
		investment_amount = bundle.getString("investment_amount");
		productType = bundle.getString("productType");
		System.out.println("KKKK订单页pro==" + productType);
		if (productType.equals("散标投资")) {
			productType = "sanbiao";
		} else if (productType.equals("精品理财")) {
			productType = "jingpin";
		}
		productCode = bundle.getString("productCode");
		total = bundle.getString("total");
		maycast = bundle.getString("maycast");
		shareCount = bundle.getString("shareCount");
		productName = bundle.getString("productName");
		rateByYear = bundle.getString("rateByYear");
		repaymentType = bundle.getString("repaymentType");
		investmentCycle = bundle.getString("investmentCycle");

		// Setting the text fires the watcher, which reads maycast, rateByYear, investmentCycle and
		// repaymentType, so those must be loaded before this line. list_choice is still null at
		// this point, which is why the watcher tests it with isNotNull before clearing.
		ed_total_investment_value.setText(investment_amount);

		uid = CMIsLogin.getUid(mContext);
		token = CMIsLogin.getToken(mContext);

		list_choice = new ArrayList<String>();
		tv_rate_val.setText(rateByYear);
		tv_comtitle.setText(productName);
		tv_maycast_val.setText(maycast);

	}

	/**
	 * Refetched on every resume, for example on returning from the recharge page, so moneyUseable
	 * follows the current balance.
	 */
	protected void onResume() {
		super.onResume();
		// 请求用户账户信息
		CMUser.getInstance(mContext).getAccountInfo(this);
	}

	public void findView() {
		tv_usecash_coupon = (TextView) findViewById(R.id.tv_usecash_coupon);
		iv_backhome = (ImageView) findViewById(R.id.iv_backhome);
		ll_confirmationofbid = (LinearLayout) findViewById(R.id.ll_confirmationofbid);
		tv_actual_payments_value = (TextView) findViewById(R.id.tv_actual_payments_value);
		ed_total_investment_value = (EditText) findViewById(R.id.ed_total_investment_value);
		tv_cash_coupon_value = (TextView) findViewById(R.id.tv_cash_coupon_value);
		ll_to_recharge = (LinearLayout) findViewById(R.id.ll_to_recharge);
		tv_rate_val = (TextView) findViewById(R.id.tv_rate_val);
		tv_comtitle = (TextView) findViewById(R.id.tv_comtitle);
		tv_maycast_val = (TextView) findViewById(R.id.tv_maycast_val);
		tv_account_balance_value = (TextView) findViewById(R.id.tv_account_balance_value);
		tv_expected_return_value = (TextView) findViewById(R.id.tv_expected_return_value);
	}

	public void setListen() {
		tv_usecash_coupon.setOnClickListener(this);
		iv_backhome.setOnClickListener(this);
		ll_confirmationofbid.setOnClickListener(this);
		ed_total_investment_value.addTextChangedListener(new MyTextWater());
		ll_to_recharge.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_backhome:
			onBackPressed();
			break;
		case R.id.tv_usecash_coupon:// 根据投标的金额计算弹出的现金券
		{
			// 发送统计
			Map<String, String> map = new HashMap<String, String>();
			map.put("type", "订单页面使用现金券按钮");
			MobclickAgent.onEvent(mContext, "order", map);
			// investment_amount here is whatever the watcher last stored. The checks run in order:
			// empty, minimum, multiple, above the investable amount, above the balance; only the
			// first failing one shows its dialog.
			double investment_amount_i = 0;
			if (CMByteToString.isNotNull(investment_amount)) {
				investment_amount_i = Double.valueOf(investment_amount);
			}

			Double.valueOf(total);
			double maycast_f = Double.valueOf(maycast);
			double moneyUseable_f = 0;
			if (CMByteToString.isNotNull(moneyUseable)) {
				moneyUseable_f = Float.valueOf(moneyUseable);
			}
			// 投资金额为空
			if (investment_amount.equals("")) {
				CMByteToString.showDialog(mContext, "请输入投资金额", "确定");
			}
			// 投标金额在100以下
			else if (productType.equals("sanbiao") && investment_amount_i < 100) {
				CMByteToString.showDialog(mContext, "起投金额最低为100元", "确定");
				ed_total_investment_value.setText("");
			}
			// 投标金额在1000以下
			else if (productType.equals("jingpin") && investment_amount_i < 1000) {
				CMByteToString.showDialog(mContext, "起投金额最低为1000元", "确定");
				ed_total_investment_value.setText("");
			}
			// 起投金额不是1000的整数倍
			else if (productType.equals("jingpin") && investment_amount_i % 1000 != 0) {
				CMByteToString.showDialog(mContext, "起资金额为1000的整数倍", "确定");
				ed_total_investment_value.setText("");

			}
			// 起投金额不是100的整数倍
			else if (productType.equals("sanbiao") && investment_amount_i % 100 != 0) {
				CMByteToString.showDialog(mContext, "起资金额为100的整数倍", "确定");
				ed_total_investment_value.setText("");
			}
			// 投标金额大于可投金额
			else if (investment_amount_i > (int) maycast_f) {
				CMByteToString.showDialog(mContext, "投标金额大于可投金额", "确定");
				ed_total_investment_value.setText("");
			}
			// （进行判断是否有金额，有就达到投标条件走以下，没有金额就不走）
			// 投标金额大于零钱罐余额
			else if (CMByteToString.isNotNull(moneyUseable) && investment_amount_i > (int) moneyUseable_f) {
				CMByteToString.showDialog(mContext, "投标金额大于账户余额", "确定");
			}

			else {
				// 获取未使用现金券列表
				String status = "未使用";
				// Path segments are uid, token and the status filter, separated by "/".
				String params = uid + "/" + token + "/" + status;
				if (proDialog == null) {
					proDialog = showMyProDialog();
				}
				CMProduct.getInstance(mContext).getCashCouponList(this, params);
			}

		}

			break;
		case R.id.ll_confirmationofbid:// 跳到竞标成功界面
		{
			float investment_amount_i = 0;
			// Unlike the coupon path, this reads the field directly and trims it, and parses as
			// float rather than double.
			investment_amount = ed_total_investment_value.getText().toString().trim();
			if (CMByteToString.isNotNull(investment_amount)) {
				investment_amount_i = Float.valueOf(investment_amount);
			}

			Float.valueOf(total);
			float maycast_f = Float.valueOf(maycast);
			float moneyUseable_f = 0;
			if (CMByteToString.isNotNull(moneyUseable)) {
				moneyUseable_f = Float.valueOf(moneyUseable);
			}
			// 投资金额为空
			if (investment_amount.equals("")) {
				CMByteToString.showDialog(mContext, "请输入投资金额", "确定");
			}
			// 投标金额在100以下
			else if (productType.equals("sanbiao") && investment_amount_i < 100) {
				CMByteToString.showDialog(mContext, "起投金额最低为100元", "确定");
				ed_total_investment_value.setText("");
			}
			// 投标金额在1000以下
			else if (productType.equals("jingpin") && investment_amount_i < 1000) {
				CMByteToString.showDialog(mContext, "起投金额最低为1000元", "确定");
				ed_total_investment_value.setText("");
			}
			// 起投金额不是1000的整数倍
			else if (productType.equals("jingpin") && investment_amount_i % 1000 != 0) {
				CMByteToString.showDialog(mContext, "起资金额为1000的整数倍", "确定");
				ed_total_investment_value.setText("");

			}
			// 起投金额不是100的整数倍
			else if (productType.equals("sanbiao") && investment_amount_i % 100 != 0) {
				CMByteToString.showDialog(mContext, "起资金额为100的整数倍", "确定");
				ed_total_investment_value.setText("");
			}
			// 投标金额大于可投金额
			else if (investment_amount_i > (int) maycast_f) {
				CMByteToString.showDialog(mContext, "投标金额大于可投金额", "确定");
				ed_total_investment_value.setText("");
			}
			// （进行判断是否有金额，有就达到投标条件走以下，没有金额就不走）
			// 投标金额大于零钱罐余额
			else if (CMByteToString.isNotNull(moneyUseable) && investment_amount_i > (int) moneyUseable_f) {
				CMByteToString.showDialog(mContext, "投标金额大于账户余额", "确定");
			}

			else {
				// The coupon counters become the request body. For example, two 10 coupons and one
				// 50 give C10 "2", C50 "1" and "0" for the others.
				String orderAmount = investment_amount;
				couponStr = "";
				JSONObject jo = new JSONObject();
				try {
					jo.put("C10", String.valueOf(c10));
					jo.put("C50", String.valueOf(c50));
					jo.put("C100", String.valueOf(c100));
					jo.put("C500", String.valueOf(c500));
					jo.put("C1000", String.valueOf(c1000));
					couponStr = jo.toString();

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// 发送友盟统计
				Map<String, String> map = new HashMap<String, String>();
				map.put("type", "订单页面确认投标按钮");
				MobclickAgent.onEvent(mContext, "order", map);
				// Segment order is amount, product type, product code, uid, the literal "android",
				// then token.
				final String params_str = orderAmount + "/" + productType + "/" + productCode + "/" + uid + "/" + "android" + "/"
						+ token;
				// A second tap while this order is sent would place a second order.
				ll_confirmationofbid.setEnabled(false);
				new AsyncTask<String, Void, String>() {

					@Override
					protected String doInBackground(String... params) {
						// The counters JSON is sent as the body of the call, while the order
						// fields travel in the path.
						return CMPutStream.putStream("https://api.lender.example/router/post/android/360/1.1.2?msg=/ProductService.svc/sendOrderInfo/" + params_str + "/" ,couponStr);
					}

					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						System.out.println("KKK提交订单返回json=" + result);
						// Re-enabled whatever the outcome, so the user can retry after a failure.
						ll_confirmationofbid.setEnabled(true);
						// The string "-1" from CMPutStream means the request itself failed.
						if (result.equals("-1")) {
							showToast("操作失败", 1000);
						} else {
							// state "1" opens the success screen with the product details and
							// finishes this one, so Back does not return to a submitted order. "0"
							// shows a network message and "-1" shows the server's errorInfo when
							// present; any other state shows nothing.
							String json = CMByteToString.getFinalJson(result.getBytes());
							CMAddBankCardResultInfo info = CMGsonUtils.jsonbean(json, CMAddBankCardResultInfo.class);
							if (CMByteToString.isNotNull(info)) {
								if (CMByteToString.isNotNull(info.state)) {
									if (info.state.equals("1")) { // 提交订单成功
										Intent intent = new Intent(mContext, CMBidSuccessActivity.class);
										Bundle bundle = new Bundle();
										bundle.putString("productType", productType);
										bundle.putString("shareCount", shareCount);
										bundle.putString("productName", productName);
										bundle.putString("rateByYear", rateByYear);
										bundle.putString("productCode", productCode);
										intent.putExtras(bundle);
										startActivity(intent);
										finish();
									} else if (info.state.equals("0")) { // 网络不给力
										showToast("网络不给力，请稍后重试", 1000);
									} else if (info.state.equals("-1")) {
										if (CMByteToString.isNotNull(info.errorInfo)) {
											showToast(info.errorInfo, 1000);
										}
									}
								}
							}
						}
					}

				}.execute();

			}

		}
			break;
		case R.id.ll_to_recharge:
			// 是否登陆
			if (CMIsLogin.isLogin(mContext)) {
				// A logged-in user gets the web page at CMUser's recharge URL; otherwise the login
				// screen opens instead.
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
		}
	}

	// 监听输入金额
	class MyTextWater implements TextWatcher {

		@Override
		public void afterTextChanged(Editable arg0) {
			// Leading zeros are stripped, e.g. "0500" becomes "500" and "000" becomes "". The
			// setText re-enters the watcher, which then finds no leading zero.
			investment_amount = ed_total_investment_value.getText().toString();
			if (investment_amount.replace(" ", "").startsWith("0")) {
				investment_amount = investment_amount.replaceAll("^(0+)", "");
				ed_total_investment_value.setText(investment_amount);

			}

			// Because the coupon choice is cleared below, the actual payment falls back to the
			// full amount and the coupon value to 0.
			tv_actual_payments_value.setText(ed_total_investment_value.getText());
			tv_cash_coupon_value.setText("0");
			// 进行判断list_choice里面已经选定中的现金券

			if (CMByteToString.isNotNull(list_choice) && list_choice.size() > 0) {

				list_choice.clear();
			}

			c10 = 0;
			c50 = 0;
			c100 = 0;
			c500 = 0;
			c1000 = 0;
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			// Runs before afterTextChanged on each edit. An empty field shows a return of 0.00.
			String invest_amount = ed_total_investment_value.getText().toString();
			float surplus = Float.valueOf(maycast);
			if (invest_amount.equals("")) {
				tv_expected_return_value.setText("0.00");
			} else {
				// Integer.valueOf means only whole-number amounts are accepted here. An amount
				// above maycast clears the field, which re-enters the watcher with empty text.
				if (Integer.valueOf(invest_amount) > (int) surplus) {
					CMByteToString.showDialog(mContext, "投资金额不能大于可投金额", "确定");
					ed_total_investment_value.setText("");
				} else {
					float expectedReturn;
					cpu = new CMCPU();
					cpu.clean();
					int money = Integer.valueOf(invest_amount);
					cpu.setPrincipal(money);
					// The "%" is stripped from the rate, so "12%" becomes 12. investmentCycle is
					// taken as the month count.
					float rate = Float.valueOf(rateByYear.replace("%", ""));
					float month = Float.valueOf(investmentCycle);
					cpu.setMonth(month);
					cpu.setRateByYear(rate);
					// 利益复投
					if (repaymentType.equals("利益复投")) {
						cpu.doCalculateWithInvestAgain();
					}
					// 每月回款
					else {
						cpu.doCalculateWithMonthlyPayBack();
					}

					// Total interest is rounded half-up to two decimals, e.g. 12.346 shows as
					// 12.35.
					expectedReturn = new BigDecimal(cpu.getTotalInterest()).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
					tv_expected_return_value.setText(expectedReturn + "");
					Log.e("", repaymentType + "");
				}
			}
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Bundle bundle = new Bundle();
		if (productType.equals("jingpin")) {
			productType = "精品理财";
		} else {
			productType = "散标投资";
		}
		bundle.putString("productType", productType);
		bundle.putString("productCode", productCode);
		Intent intent = new Intent(mContext, CMCompetitiveProDetailsActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	@Override
	public void handleMsg(Message msg) {
		// Replies from the network layer: 125 carries the coupon list, 101 account info and 126 an
		// order result.
		switch (msg.what) {
		case 125:// 获取现金券成功
		{
			investment_amount = ed_total_investment_value.getText().toString();
			float investment_amount_f = 0;
			if (CMByteToString.isNotNull(investment_amount)) {
				investment_amount_f = Float.valueOf(investment_amount);
			}

			// Coupons may cover at most 0.1% of the amount, e.g. 50000 allows 50. The label shows
			// this cap rounded down.
			final double amount_available = investment_amount_f * 0.001;

			// Reset here and rebuilt from the earlier selection further down, so the running total
			// starts from what was already chosen.
			result = 0.0;
			final CMCashCouponInfo info = (CMCashCouponInfo) msg.obj;
			if (info != null && info.data != null && info.data.cashVolumeList != null && info.data.cashVolumeList.size() > 0) {

				final CMCashCouponDialog cashcoupon_dialog = new CMCashCouponDialog(mContext, R.style.MyDialog);
				// Not cancelable, so only the confirm button closes the dialog and commits the
				// choice.
				cashcoupon_dialog.setCancelable(false);
				cashcoupon_dialog.show();

				Window window = cashcoupon_dialog.getWindow();
				window.setContentView(R.layout.cash_coupon_list);
				TextView tv_amount_available = (TextView) window.findViewById(R.id.tv_amount_available);
				tv_amount_available.setText(String.valueOf(Math.floor(amount_available)));
				LinearLayout ll_confirm = (LinearLayout) window.findViewById(R.id.ll_confirm);
				ll_confirm.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// list_choice is rebuilt from the isChoice flags. The actual payment
						// becomes the amount minus the coupon total, e.g. 50000 - 50 = 49950.0.
						list_choice.clear();
						for (CMCashCouponInfo.Data.CashVolumeList cash : info.data.cashVolumeList) {
							if (cash.isChoice) {
								list_choice.add(cash.VolumeId);
							}
						}
						Double d = Double.parseDouble(investment_amount) - result;
						tv_actual_payments_value.setText(d.toString());
						tv_cash_coupon_value.setText(result.toString());
						cashcoupon_dialog.dismiss();
					}
				});

				GridView gv_cash_coupon = (GridView) window.findViewById(R.id.gv_cash_coupon);
				// 进行判断list_choice里面的是否已获取的list中某元素的id相同，相同筛选出后让他显示上一次的选中状态
				for (String s : list_choice) {
					for (int i = 0; i < info.data.cashVolumeList.size(); i++) {

						if (s.equals(info.data.cashVolumeList.get(i).VolumeId)) {
							info.data.cashVolumeList.get(i).isChoice = true;

							Double d = Double.parseDouble(info.data.cashVolumeList.get(i).Amounts);
							result = result + d;

						}
					}
				}
				final TextView tv_totalamountselected = (TextView) window.findViewById(R.id.tv_totalamountselected);
				tv_totalamountselected.setText(result.toString());
				final CMCashCouponListAdapter adapter = new CMCashCouponListAdapter(mContext, info.data.cashVolumeList);
				gv_cash_coupon.setAdapter(adapter);
				gv_cash_coupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if (position < info.data.cashVolumeList.size()) {
							String amounts = info.data.cashVolumeList.get(position).Amounts;
							double amounts_d = Double.parseDouble(amounts);
							// A coupon above the cap is always refused. A new selection is also
							// refused if it pushes the total over the cap, e.g. cap 50 with 10
							// chosen refuses a 50. Deselecting is always allowed.
							if (amounts_d > amount_available) {
								CMByteToString.showDialog(mContext, "超出可使用现金券金额", "确定");
								return;
							} else if (!info.data.cashVolumeList.get(position).isChoice && result + amounts_d > amount_available) {
								CMByteToString.showDialog(mContext, "超出可使用现金券金额", "确定");
								return;
							}
							info.data.cashVolumeList.get(position).isChoice = !info.data.cashVolumeList.get(position).isChoice;

							if (info.data.cashVolumeList.get(position).isChoice) {
								Double d = Double.parseDouble(amounts);
								result = result + d;
								// Counters match the exact strings "10.00" to "1000.00". Any other
								// amount changes result but no counter.
								if (info.data.cashVolumeList.get(position).Amounts.equals("10.00")) {
									c10++;
								} else if (info.data.cashVolumeList.get(position).Amounts.equals("50.00")) {
									c50++;

								} else if (info.data.cashVolumeList.get(position).Amounts.equals("100.00")) {
									c100++;
								} else if (info.data.cashVolumeList.get(position).Amounts.equals("500.00")) {
									c500++;
								} else if (info.data.cashVolumeList.get(position).Amounts.equals("1000.00")) {
									c1000++;
								}

							} else if (!info.data.cashVolumeList.get(position).isChoice) {
								Double d = Double.parseDouble(amounts);
								result = result - d;

								if (info.data.cashVolumeList.get(position).Amounts.equals("10.00")) {
									c10--;
								} else if (info.data.cashVolumeList.get(position).Amounts.equals("50.00")) {
									c50--;
								} else if (info.data.cashVolumeList.get(position).Amounts.equals("100.00")) {
									c100--;
								} else if (info.data.cashVolumeList.get(position).Amounts.equals("500.00")) {
									c500--;
								} else if (info.data.cashVolumeList.get(position).Amounts.equals("1000.00")) {
									c1000--;
								}
							}
						}
						tv_totalamountselected.setText(result.toString());

						adapter.notifyDataSetChanged();
					}
				});

			} else {
				Toast.makeText(mContext, "无现金券可使用", 1000).show();
			}
			// 结束对话框
			if (proDialog != null && proDialog.isShowing()) {
				proDialog.dismiss();
				proDialog = null;
			}
		}
			break;
		case 101: {
			// 获取账户信息，判空后更新可用余额
			CMUserAccountInfo info = (CMUserAccountInfo) msg.obj;
			// The balance is replaced only when every level is present; otherwise the previous
			// value stays, initially "", which leaves the balance check off.
			if (CMByteToString.isNotNull(info) && CMByteToString.isNotNull(info.data) && CMByteToString.isNotNull(info.data.moneyUseable)) {
				moneyUseable = info.data.moneyUseable;
				tv_account_balance_value.setText(moneyUseable);
			}
		}
			break;

		case 126: // 提交订单结果
			// state "1" means success; any other state, including null, shows failure. A null info
			// shows nothing.
			CMAddBankCardResultInfo info = (CMAddBankCardResultInfo) msg.obj;
			if (info != null) {
				if (info.state != null && info.state.equals("1")) {
					Toast.makeText(mContext, "提交订单成功", 1000).show();
				} else {
					Toast.makeText(mContext, "提交订单失败请重试", 1000).show();
				}
			}
			break;
		}
	}
}
