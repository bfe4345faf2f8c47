/*
 * Shows one investment product's details and lets the user invest in it, favourite it or toggle a
 * push reminder for new products of its kind. Requests go out through the CMProduct and CMUser
 * singletons with this activity as the IhandleMessge callback, and every reply comes back to
 * handleMsg, which branches on msg.what and fills the views. The product reply sets the shared
 * fields bean, productType and repaymentType, and with serverTime it decides which sections show
 * and whether a CountDownTimer runs to the start or end time; when that timer finishes, the data
 * is fetched again. The typed amount is checked live by TextWatcherInvestment and turned into
 * expected interest, and the invest button checks it against the type's minimum and step, the
 * remaining amount, the total and the balance before it opens the order page. Reminder state lives
 * in the push service's tag list, which background tasks read into tagList before the button is
 * redrawn on the main thread.
 */
package com.talreza.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.talreza.R;
import com.talreza.bean.CMCollectOrCancel;
import com.talreza.bean.CMGetFitedMeBean;
import com.talreza.bean.CMGetServerTimeInfo;
import com.talreza.bean.CMProductInfoDetailBean;
import com.talreza.bean.CMProductInfoDetailBean.Data;
import com.talreza.bean.CMUserAccountInfo;
import com.talreza.cmm.CMProduct;
import com.talreza.cmm.CMUser;
import com.talreza.dialog.CMShowProgressDialog;
import com.talreza.network.IhandleMessge;
import com.talreza.util.CMByteToString;
import com.talreza.util.CMCPU;
import com.talreza.util.CMDisplayUtils;
import com.talreza.util.CMGetProgress;
import com.talreza.util.CMIsLogin;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 精品标详情
 */
public class CMCompetitiveProDetailsActivity extends CMBaseActivity
		implements IhandleMessge,OnClickListener {

	private ImageView iv_backhome, iv_collection,iv_info_addremind,iv_calculator;
	private RelativeLayout rl_audit_records, rl_investment_records,
			rl_prodcutdetail, rl_productInfo, rl_toinvest, rl_invest,
			rl_bg,rl_adremind;
	private TextView navigation_title, tv_attestation,tv_productinfo_mindstr,tv_addremind;
	private TextView tv_productdetail_reload, tv_prodetail_chongzhi,tv_logon_info;
	private TextView tv_productname, tv_saleamount_value,
			tv_annual_revenue_value, tv_repaymentperiod_value,
			tv_expected_return_value, tv_investment_dealcount,
			tv_profitmode_value, tv_collection_value, tv_collectionnum,
			tv_positionLevel, tv_time, tv_left, tv_right, tv_speedofprogress_value,
			tv_account_balance_value, tv_maycast_money_value,tv_state,tv_toinvest,tv_yuan,tv_maycast_money, tv_account_balance_y,tv_logon_visible;
	private EditText ed_investment_amount;
	private ProgressBar productinfos_progress;
	private LinearLayout borrowInfoLayout;

	/**
	 * Fill percentage computed in case 10 by CMGetProgress from the total and the remaining
	 * amount, and fed to productinfos_progress.
	 */
	private int progress;
	private Context mContext;
	/**
	 * Latest product-detail reply, assigned in case 10. While it is null, the invest button and
	 * the amount watcher skip their checks, and the investment-records screen gets no total or
	 * surplus.
	 */
	private CMProductInfoDetailBean bean;
	/**
	 * serverTime is the formatted time from case 123 and is the base for both countdowns.
	 * productCode comes from the intent or from case 19. moneyUseable is the balance string from
	 * case 101, set to "0" when that reply's state is not "1".
	 */
	private String serverTime, productCode, repaymentType, moneyUseable;
	/**
	 * At most one timer is kept: it is cancelled before a new one is made, on back, when the order
	 * page opens and when the favourite icon is tapped, so a stale onFinish cannot trigger another
	 * fetch.
	 */
	private CountDownTimer countDownTimer;

	private Handler handler;
	private CMCPU cpu;
	private int temp = 0;
	/**
	 * Dialog for the reminder and favourite flows; the redraw in changeRemind/changeSanBiaoRemind
	 * or the reply in case 11/12 dismisses it and sets it back to null so the next flow can show a
	 * fresh one.
	 */
	private CMShowProgressDialog progressDialog;
	/**
	 * Written by several background tasks and read in their onPostExecute; it stays null until the
	 * first tag fetch succeeds.
	 */
	private List<String> tagList;


	private PushAgent mPushAgent;
	/**
	 * Loading dialog for the detail request; requestData creates it only when it is null, and
	 * whichever reply 101, 10 or 19 arrives first dismisses it and clears it.
	 */
	private CMShowProgressDialog proDialog;
	/**
	 * 保存getproductCode
	 */
	private String getproductCode;
	/**
	 * Starts empty and is only assigned from the product reply in case 10; until then requestData
	 * and the reminder button match neither product type.
	 */
	private String productType = "";
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // The no-title feature has to be requested before setContentView, or the window rejects
		 // it.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_newprodcutinfo_rev);
		mContext = this;
		// Registers this screen in the app-wide activity list kept by CMApp.
		CMApp.getInstance().addActivity(this);
		// Views are looked up first because setListen attaches listeners to the fields that
		// findView fills.
		findView();
		setListen();
		
		mPushAgent = PushAgent.getInstance(mContext);
		mPushAgent.enable();
		// The launching intent must carry extras, since getString is called on the bundle without
		// a null check.
		Bundle bundle = this.getIntent().getExtras();
		productCode = bundle.getString("productCode");
		String stractivity = bundle.getString("activity");
		// When launched from CMCalculatorResultActivity, the calculator button is hidden.
		if(CMByteToString.isNotNull(stractivity)){
			if(stractivity.equals("com.talreza.activity.CMCalculatorResultActivity")){
				iv_calculator.setVisibility(View.GONE);
			}
		}
		
		// The product code comes from the launching intent; "fitedme" asks the server for the
		// recommended product first (case 19). Without a code, nothing is requested.
		if ("fitedme".equals(bundle.getString("productType"))) {
			CMProduct.getInstance(mContext).getProductFitedMe(this);
		} else if (CMByteToString.isNotNull(productCode)) {
			requestData(productCode,productType);
		}
		// productType is only assigned in case 10, so on creation these checks see its initial
		// value and neither visibility branch runs; case 10 sets borrowInfoLayout once the details
		// arrive.
		Log.e("是精品理财么", "是精品理财吗??" + (productType.equals("hotProduct")));
		Log.e("是精品理财么", "是精品理财吗??" + (productType));
		System.out.println("KKKKK详情type+=="+productType);
		if (productType.equals("精品理财")) {
			Log.e("是精品理财么", "是精品理财吗??走这里了么?");
			borrowInfoLayout.setVisibility(View.GONE);
		} else if (productType.equals("散标投资")) {
			Log.e("是散标投资么", "是散标投资吗??"+productType);
			borrowInfoLayout.setVisibility(View.VISIBLE);
		}
		
		// The guide image shows only on the first visit: the stored flag defaults to true and is
		// written as false right after the dialog is shown.
		SharedPreferences sp_first_detail = mContext.getSharedPreferences(
				"isfirstdetail", Context.MODE_PRIVATE);
		boolean isFirstDetail = sp_first_detail.getBoolean("firstdetail", true);
		if (isFirstDetail) {
			showGuideDialog(R.drawable.guide_competitiveprodetail);
			sp_first_detail.edit().putBoolean("firstdetail", false).commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The account balance is fetched on every resume, so returning from recharge or login
		// refreshes it through case 101.
		CMUser.getInstance(mContext).getAccountInfo(this);
		
		requestData(productCode, productType);
		changeLayout(rl_productInfo, rl_prodcutdetail);

		if (getDeviceNetwork()) {
			requestData(productCode, productType);
		}
		
		// The login prompt and the balance views swap visibility on login state, so exactly one
		// pair shows.
		if (CMIsLogin.isLogin(mContext)) {
			tv_logon_info.setVisibility(View.GONE); // 点击进行登录
			tv_logon_visible.setVisibility(View.GONE); // 点击进行登录的图标
			tv_account_balance_y.setVisibility(View.VISIBLE); // y
			tv_account_balance_value.setVisibility(View.VISIBLE); // y的值
		} else {
			tv_logon_info.setVisibility(View.VISIBLE); // 点击进行登录
			tv_logon_visible.setVisibility(View.VISIBLE); // 点击进行登录的图标
			tv_account_balance_y.setVisibility(View.GONE); // y
			tv_account_balance_value.setVisibility(View.GONE); // y的值
		}
	}

	/**
	 * 找到所有的控件
	 */
	private void findView() {
		
		iv_info_addremind = (ImageView) findViewById(R.id.iv_info_addremind);
		tv_productinfo_mindstr = (TextView) findViewById(R.id.tv_productinfo_mindstr);
		tv_addremind = (TextView) findViewById(R.id.tv_addremind);
		rl_adremind = (RelativeLayout) findViewById(R.id.rl_adremind);
		
		rl_productInfo = (RelativeLayout) findViewById(R.id.rl_productInfo);
		tv_productdetail_reload = (TextView) findViewById(R.id.tv_productdetail_reload);

		rl_prodcutdetail = (RelativeLayout) findViewById(R.id.rl_prodcutdetail);
		tv_account_balance_value = (TextView) findViewById(R.id.tv_account_balance_value);
		tv_prodetail_chongzhi = (TextView) findViewById(R.id.tv_prodetail_chongzhi);
		productinfos_progress = (ProgressBar) findViewById(R.id.productinfos_progress);
		tv_speedofprogress_value = (TextView) findViewById(R.id.tv_speedofprogress_value);
		tv_maycast_money_value = (TextView) findViewById(R.id.tv_maycast_money_value);
		navigation_title = (TextView) findViewById(R.id.navigation_title);
		tv_productname = (TextView) findViewById(R.id.tv_productname);
		tv_saleamount_value = (TextView) findViewById(R.id.tv_saleamount_value);
		tv_annual_revenue_value = (TextView) findViewById(R.id.tv_annual_revenue_value);
		tv_repaymentperiod_value = (TextView) findViewById(R.id.tv_repaymentperiod_value);
		tv_investment_dealcount = (TextView) findViewById(R.id.tv_investment_dealcount);
		tv_profitmode_value = (TextView) findViewById(R.id.tv_profitmode_value);
		tv_collection_value = (TextView) findViewById(R.id.tv_collection_value);
		tv_collectionnum = (TextView) findViewById(R.id.tv_collectionnum);
		tv_positionLevel = (TextView) findViewById(R.id.tv_positionLevel);
		tv_attestation = (TextView) findViewById(R.id.tv_attestation);
		iv_backhome = (ImageView) findViewById(R.id.iv_backhome);

		borrowInfoLayout = (LinearLayout) findViewById(R.id.borrowInfoLayout);
		iv_collection = (ImageView) findViewById(R.id.iv_collection);
		rl_audit_records = (RelativeLayout) findViewById(R.id.rl_audit_records);
		rl_investment_records = (RelativeLayout) findViewById(R.id.rl_investment_records);
		rl_toinvest = (RelativeLayout) findViewById(R.id.rl_toinvest);

		iv_calculator = (ImageView) findViewById(R.id.iv_calculator);
		ed_investment_amount = (EditText) findViewById(R.id.ed_investment_amount);
		tv_expected_return_value = (TextView) findViewById(R.id.tv_expected_return_value);

		// 欢抢开始时间结束时间
		tv_time = (TextView) getViewById(R.id.tv_time);

		// 数据切换
		tv_state = (TextView) getViewById(R.id.tv_state);
		tv_toinvest = (TextView) getViewById(R.id.tv_toinvest);
		tv_yuan = (TextView) getViewById(R.id.tv_yuan);
		rl_invest = (RelativeLayout) getViewById(R.id.rl_invest);
		tv_maycast_money = (TextView) getViewById(R.id.tv_maycast_money);
		rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);

		// 设置背景图
		int screenWidth = CMDisplayUtils.getScreenWidth(mContext);
		// The background height keeps a 90:53 width-to-height ratio with integer division, e.g. a
		// 1080-pixel-wide screen gives 1080*53/90 = 636 pixels.
		int height = screenWidth * 53 / 90;
		LayoutParams params = new RelativeLayout.LayoutParams(screenWidth,
				height);
		rl_bg.setLayoutParams(params);
		tv_left = (TextView) findViewById(R.id.tv_left);
		tv_right = (TextView) findViewById(R.id.tv_right);
		
		tv_account_balance_y = (TextView) findViewById(R.id.tv_account_balance_y);
		tv_logon_info = (TextView) findViewById(R.id.tv_logon_info);
		tv_logon_visible = (TextView) findViewById(R.id.tv_logon_visible);
	}

	private void setListen() {
		// onClick has no branch for rl_audit_records, so tapping it does nothing until case 10
		// installs its own listener; iv_collection likewise gets its listener only there.
		rl_adremind.setOnClickListener(this);
		tv_productdetail_reload.setOnClickListener(this);
		tv_prodetail_chongzhi.setOnClickListener(this);
		iv_backhome.setOnClickListener(this);
		rl_audit_records.setOnClickListener(this);
		rl_investment_records.setOnClickListener(this);
		rl_toinvest.setOnClickListener(this);
		iv_calculator.setOnClickListener(this);
		// The watcher reacts on every keystroke, including the setText calls made by the invest
		// button and by the watcher itself.
		ed_investment_amount.addTextChangedListener(new TextWatcherInvestment());
		tv_logon_info.setOnClickListener(this);
	}

	/**
	 * 网络请求
	 * 
	 * @param productCode
	 */
	private void requestData(String productCode,String productType) {
		// Only one loading dialog is kept; it is recreated only after a reply has dismissed and
		// cleared the previous one.
		if (proDialog == null) {
			proDialog = showMyProDialog();
		}
		// Both requests are asynchronous and answer in handleMsg as 123 (server time) and 10
		// (details), in no fixed order, which is why case 10 falls back to the device clock.
		CMProduct.getInstance(mContext).getServerTime(this);
		CMProduct.getInstance(mContext).getProductInfos(this, productCode);
		// The reminder button is redrawn from the push tags for the current type; with any other
		// productType it is left as it is.
		if(productType.equals("精品理财")){
			changeRemind();
		}else if(productType.equals("散标投资")){
			changeSanBiaoRemind();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_backhome:
			onBackPressed();
			break;
		case R.id.tv_prodetail_chongzhi:
			// When logged in, the recharge URL from CMUser opens in the web-view screen; otherwise
			// the login screen opens.
			if (CMIsLogin.isLogin(mContext)) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("activity", "CMHomeActivity");
				bundle.putString("url", CMUser.getInstance(mContext)
						.getChongzhiUrl());
				intent.putExtras(bundle);
				intent.setClass(mContext, CMShowWebViewActivity.class);
				startActivity(intent);
			} else {
				startActivity(new Intent(mContext, CMLogonActivity.class));
			}
			break;
		case R.id.iv_calculator: {
			// 计算器
			Map<String, String> map = new HashMap<String, String>();
			map.put("type", "详情计算器按钮");
			MobclickAgent.onEvent(mContext, "comdetail", map);
			startActivity(new Intent(mContext, CMCalculatorActivity.class));
			break;
		}
		case R.id.rl_investment_records:
			Map<String, String> map = new HashMap<String, String>();
			map.put("type", "详情投资记录按钮");
			MobclickAgent.onEvent(mContext, "comdetail", map);
			Intent intent = new Intent(mContext,
					CMRecordInvestmentActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("productCode", productCode);
			bundle.putString("repaymentType", repaymentType);
			// total and surplus are only passed once a product reply has been stored.
			if (CMByteToString.isNotNull(bean)
					&& CMByteToString.isNotNull(bean.data)) {
				bundle.putString("total",
						bean.data.productInfoDetail.investmentMoneyTotal);
				bundle.putString("surplus", bean.data.productInfoDetail.surplus);
			}
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.rl_toinvest:
			if(CMIsLogin.isLogin(mContext)){
				String invest_amount = ed_investment_amount.getText()
						.toString();
				// Leading zeros are stripped and written back, e.g. "0500" becomes "500"; this
				// setText fires the watcher again.
				if (invest_amount.replace(" ", "").startsWith("0")) {
					invest_amount = invest_amount.replaceAll("^(0+)", "");
					ed_investment_amount.setText(invest_amount);
				}
				if (CMByteToString.isNotNull(bean)
						&& CMByteToString.isNotNull(bean.data)) {
					// 获取总金额
					String total = bean.data.productInfoDetail.investmentMoneyTotal;
					// Server amounts are parsed as floats; a non-numeric total or surplus throws
					// here.
					float total_f = Float.valueOf(total);
					// 获取剩余金额
					String maycast = bean.data.productInfoDetail.surplus;
					float maycast_f = Float.valueOf(maycast);
					String investment_amount = ed_investment_amount.getText()
							.toString().trim();
					// An empty field leaves the amount at 0, and a missing balance leaves
					// moneyUseable_f at 0, so any positive amount then fails the balance check.
					float investment_amount_i = 0;
					if (CMByteToString.isNotNull(investment_amount)) {
						investment_amount_i = Float.valueOf(investment_amount);
					}
					float moneyUseable_f = 0;
					if (CMByteToString.isNotNull(moneyUseable)) {
						moneyUseable_f = Float.valueOf(moneyUseable);
					}
					// 判断是不为空
					if (investment_amount.equals("")) {
						CMByteToString.showDialog(mContext, "请输入投资金额", "确定");
					} else if (productType.equals("散标投资")
							&& investment_amount_i < 100) {
						CMByteToString.showDialog(mContext, "起投金额最低为100元", "确定");
					} else if (productType.equals("精品理财")
							&& investment_amount_i < 1000) {
						CMByteToString.showDialog(mContext, "起投金额最低为1000元", "确定");
					} else if (productType.equals("散标投资")
							&& investment_amount_i % 100 != 0) {
						CMByteToString.showDialog(mContext, "起投金资为100的整数倍", "确定");
					} else if (productType.equals("精品理财")
							&& investment_amount_i % 1000 != 0) {
						CMByteToString.showDialog(mContext, "起投金资为1000的整数倍", "确定");
					} else if (investment_amount_i > (int) maycast_f) {
						CMByteToString.showDialog(mContext, "投标金额大于可投金额",
								"确定");
					} else if (investment_amount_i > (int) total_f) {
						CMByteToString.showDialog(mContext, "投标金额大于发售金额",
								"确定");
					} else if (investment_amount_i > (int) moneyUseable_f) {
						CMByteToString.showDialog(mContext, "账户余额不足",
								"确定");
					} else {
						if (CMIsLogin.isLogin(mContext)) {
							Map<String, String> mapzhuan = new HashMap<String, String>();
							mapzhuan.put("type", "详情马上投资按钮");
							MobclickAgent.onEvent(mContext, "comdetail", mapzhuan);
							// 数据
							Intent intentzhuan = new Intent(
									mContext,
									CMOrderPageActivity_rev.class);
							// The order page gets the typed amount plus the product fields it
							// displays, read from the stored reply.
							Bundle bundlezhuan = new Bundle();
							bundlezhuan.putString("investment_amount",
									investment_amount);
							bundlezhuan.putString("productType",
									productType);
							bundlezhuan.putString("productCode",
									productCode);
							bundlezhuan.putString("total", total);
							bundlezhuan.putString("maycast",
									bean.data.productInfoDetail.surplus);
							bundlezhuan.putString("shareCount",
									bean.data.productInfoDetail.shareCount);
							bundlezhuan.putString("productName",
									bean.data.productInfoDetail.productName);
							bundlezhuan.putString("rateByYear",
									bean.data.productInfoDetail.rateByYear);
							bundlezhuan
									.putString(
											"repaymentType",
											bean.data.productInfoDetail.repaymentType);
							bundlezhuan.putString("investmentCycle",
									bean.data.productInfoDetail.investmentCycle);
							intentzhuan.putExtras(bundlezhuan);
							startActivity(intentzhuan);
							// The detail screen closes once the order page starts, so going back
							// from the order page skips it; its countdown stops with it.
							if (countDownTimer != null) {
								countDownTimer.cancel();
								countDownTimer = null;
							}
							finish();
						} else {
							startActivity(new Intent(mContext,
									CMLogonActivity.class));
						}
					}
				}
			}else{
				startActivity(new Intent(mContext,
						CMLogonActivity.class));
			}
			break;
		case R.id.tv_productdetail_reload:
			// Reload switches the layout and fetches again only when getDeviceNetwork reports a
			// connection.
			changeLayout(rl_productInfo, rl_prodcutdetail);
			if (getDeviceNetwork()) {
				requestData(productCode, productType);
			}
			break;
		case R.id.rl_adremind:
			 // The reminder toggles one push tag per product type: an empty or missing tag list,
			 // or a list without the tag, adds it, and a list that has it deletes it. Push must be
			 // enabled in settings, or only a dialog appears.
			 if(productType.equals("精品理财")){
				 // 新标提醒逻辑
				 if (getDeviceNetwork()) {
				  if (!CMIsLogin.getPush(mContext)) {
				   CMByteToString.showDialog(mContext, "请前往更多页面开启推送", "确定");
					  } else {
					   if (progressDialog == null) {
					    progressDialog = CMByteToString.showProDialog(mContext);
					   }
					   // The tag calls run off the main thread; a failure is caught and logged,
					   // and onPostExecute still redraws the button and dismisses progressDialog
					   // through changeRemind.
					   new AsyncTask<Void, Void, Void>() {

					    @Override
					    protected Void doInBackground(Void... params) {
					     try {
					      tagList = mPushAgent.getTagManager().list();
					      if (tagList == null || tagList.size() == 0) {
					       mPushAgent.getTagManager().add("JingPinRemind");
					      } else {
					       if (tagList.contains("JingPinRemind")) {
					        // 如果已经有这个tag,取消这个tag
					        mPushAgent.getTagManager().delete("JingPinRemind");
					       } else {
					        mPushAgent.getTagManager().add("JingPinRemind");
					       }
					      }

					      Map<String, String> map = new HashMap<String, String>();
					      map.put("type", "详情添加提醒按钮");
					      MobclickAgent.onEvent(mContext, "remind", map);

					     } catch (Exception e) {
					      Log.e("mPushAgent", "获取友盟tag列表失败");
					      e.printStackTrace();
					     }
					     return null;
					    }

					    @Override
					    protected void onPostExecute(Void result) {
					     changeRemind();

					    };
					   }.execute();
					  }
					 }
					// This break sits inside the 精品理财 branch, so that type never reaches the 散标投资
					// block below.
					break;
			 }
			if(productType.equals("散标投资")){
				// 新标提醒逻辑
				 if (getDeviceNetwork()) {
				  if (!CMIsLogin.getPush(mContext)) {
				   CMByteToString.showDialog(
				     mContext,
				     "请前往更多页面开启推送",
				     "确定");
				  } else {
					   if (progressDialog == null) {
					    progressDialog = CMByteToString.showProDialog(mContext);
					   }
					   // Same toggle as above with the SanBiaoRemind tag, redrawn through
					   // changeSanBiaoRemind.
					   new AsyncTask<Void, Void, Void>() {

					    @Override
					    protected Void doInBackground(Void... params) {
					     try {
					      tagList = mPushAgent.getTagManager().list();
					      if (tagList == null || tagList.size() == 0) {
					       mPushAgent.getTagManager().add("SanBiaoRemind");
					      } else {
					       if (tagList.contains("SanBiaoRemind")) {
					        // 如果已经有这个tag,取消这个tag
					        mPushAgent.getTagManager().delete("SanBiaoRemind");
					       } else {
					        mPushAgent.getTagManager().add("SanBiaoRemind");
					       }

					      }

					      Map<String, String> map = new HashMap<String, String>();
					      map.put("type", "详情添加提醒按钮");
					      MobclickAgent.onEvent(mContext, "remind", map);
					      
					     } catch (Exception e) {
					      Log.e("mPushAgent", "获取友盟tag列表失败");
					      e.printStackTrace();
							}
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							changeSanBiaoRemind();
						};
					}.execute();
				}
			}
			}
			break;
		case R.id.tv_logon_info:
			startActivity(new Intent(mContext, CMLogonActivity.class));
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// Cancelling the timer stops its onFinish from starting a new fetch after the screen has
		// gone.
		super.onBackPressed();
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		finish();
	};

	@Override
	public void handleMsg(Message msg) {
		// Each network reply arrives here with msg.what naming the request and msg.obj holding the
		// parsed reply bean, which each case casts to its own type.
		switch (msg.what) {
		case 101:// 获取用户账户信息（余额...）当前用户余额
			CMUserAccountInfo userAccountInfo = (CMUserAccountInfo) msg.obj;
			if (CMByteToString.isNotNull(userAccountInfo)
					&& CMByteToString.isNotNull(userAccountInfo.data)) { // 不为空
				// State "1" stores the balance for the invest checks; privacy mode shows "**" but
				// still stores the real value. Any other state sets the balance to "0" and shows
				// the default string.
				if (userAccountInfo.state.equals("1")) {
					// 账户成功
					if (CMByteToString.isNotNull(userAccountInfo.data.moneyUseable)) {
						moneyUseable = userAccountInfo.data.moneyUseable;
						if (CMIsLogin.getPrivacy(mContext)) {
							tv_account_balance_value.setText("**");
						} else {
							tv_account_balance_value
									.setText(userAccountInfo.data.moneyUseable);
						}
					}
				} else {
					moneyUseable = "0";
					tv_account_balance_value
							.setText(getString(R.string.defaultstr));
				}
			}
			// The account reply can also close the detail loading dialog, since any of the replies
			// 101, 10 and 19 may arrive first.
			if (proDialog != null && proDialog.isShowing()) {
				proDialog.dismiss();
				proDialog = null;
			}
			break;
		case 123:// 获取服务器时间
			CMGetServerTimeInfo info = (CMGetServerTimeInfo) msg.obj;
			if (CMByteToString.isNotNull(info)
					&& CMByteToString.isNotNull(info.data)) {
				// If this arrives after the product reply, the countdown that is already running
				// was based on the device clock instead.
				serverTime = CMByteToString.formatStringTime(info.data);

			}
			break;
		// The product reply drives the whole screen: layout by type, reminder or invest mode by
		// status, field values, the two click listeners that need the reply, the progress bar and
		// the countdown.
		case 10:
			// 产品详情
			bean = (CMProductInfoDetailBean) msg.obj;
			getproductCode = bean.data.productInfoDetail.productCode;
			bean.setData(bean.data);
			String producttype =  bean.data.productInfoDetail.productType;
			// productType is replaced by the server's value, so later requests, reminder toggles
			// and invest checks use the type the server reports.
			productType =  bean.data.productInfoDetail.productType;
			String status = bean.data.productInfoDetail.productStatus;
			// Only 精品理财 hides the borrower section; every other type shows it.
			if (producttype.equals("精品理财")) {
				borrowInfoLayout.setVisibility(View.GONE);
			} else {
				borrowInfoLayout.setVisibility(View.VISIBLE);
			}
			// Any status other than 投标中 puts the screen in reminder mode: the remind row and
			// status text show and the invest row hides. 投标中 does the reverse.
			if(!(status.equals("投标中"))){
				iv_info_addremind.setVisibility(View.VISIBLE);
				if (producttype.equals("精品理财")) {
					// MyTask and changeRemind each fetch the tag list and then redraw the button.
					new MyTask().execute();
					changeRemind();
				}else{
					new MyTask2().execute();
					changeSanBiaoRemind();
				}
				tv_state.setText(status);
				tv_state.setVisibility(View.VISIBLE);
				tv_productinfo_mindstr.setVisibility(View.VISIBLE);
				tv_productinfo_mindstr.setText("60%的时候提醒我，以免错过赚钱机会");
				rl_adremind.setVisibility(View.VISIBLE);
				rl_invest.setVisibility(View.GONE);
			}else{

				// 抢购中隐藏掉
				// 投标中隐藏掉
				tv_state.setVisibility(View.GONE);
				// 60%的时候隐藏掉
				tv_productinfo_mindstr.setVisibility(View.GONE);
				rl_adremind.setVisibility(View.GONE);

				rl_invest.setVisibility(View.VISIBLE);
				tv_maycast_money.setVisibility(View.VISIBLE);
				tv_maycast_money_value.setVisibility(View.VISIBLE);
				tv_yuan.setVisibility(View.VISIBLE);
			}
			
			// The status text is relabelled: 投标中 shows 疯抢中, 满标 shows 抢光了, and any other status
			// keeps the raw text set above.
			if (status.equals("投标中")) {
				tv_state.setText("疯抢中");
				tv_state.setVisibility(View.VISIBLE);
			} else if (status.equals("满标")) {
				tv_state.setText("抢光了");
			}
			// The time row appears only while a countdown can run, i.e. for 投标中 and 未开始.
			if (status.equals("投标中") || status.equals("未开始")) {
				tv_time.setVisibility(View.VISIBLE);
				// 欢抢开始时间结束时间展现
				tv_left.setVisibility(View.VISIBLE);
				tv_right.setVisibility(View.VISIBLE);

			} else {
				// 欢抢开始时间结束时间隐藏
				tv_time.setVisibility(View.GONE);
				tv_left.setVisibility(View.GONE);
				tv_right.setVisibility(View.GONE);
			}
			tv_productname.setText(bean.data.productInfoDetail.productName);
			tv_saleamount_value
					.setText(bean.data.productInfoDetail.investmentMoneyTotal);
			tv_repaymentperiod_value.setText(bean.data.productInfoDetail.investmentCycle + "个月");
			tv_profitmode_value
					.setText(bean.data.productInfoDetail.repaymentType);
			repaymentType = bean.data.productInfoDetail.repaymentType;
			tv_collection_value.setText("收藏");
			tv_annual_revenue_value
					.setText(bean.data.productInfoDetail.rateByYear);
			tv_investment_dealcount
					.setText("(" + bean.data.productInfoDetail.DealCount + ")");

			// 收藏
			if (bean.data.productInfoDetail.isCollect.equals("0")) {
				iv_collection.setImageBitmap(CMByteToString.getDrawable(
						mContext, R.drawable.iv_product_notcollect));
			} else {
				iv_collection.setImageBitmap(CMByteToString.getDrawable(
						mContext, R.drawable.iv_product_collect));
			}
			tv_maycast_money_value.setText(bean.data.productInfoDetail.surplus);
			// Missing borrower, level and attestation values clear the text instead of leaving an
			// earlier product's value.
			if (bean.data.productInfoDetail.Borrower != null) {
				tv_collectionnum.setText(bean.data.productInfoDetail.Borrower);
			} else {
				tv_collectionnum.setText("");
			}
			if (bean.data.productInfoDetail.PositionLevel != null) {
				tv_positionLevel.setText(bean.data.productInfoDetail.PositionLevel);
			} else {
				tv_positionLevel.setText("");
			}
			if (bean.data.productInfoDetail.Attestation != null) {
				tv_attestation.setText(bean.data.productInfoDetail.Attestation);
			} else {
				tv_attestation.setText("");
			}
			
			// 审核信息
			rl_audit_records.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("type", "详情审核信息按钮");
					MobclickAgent.onEvent(mContext, "comdetail", map);
					Intent intent = new Intent(
							mContext,
							CMAuditInformationActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("productCode", bean.data.productInfoDetail.productCode);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});

			// 数据
			String total = bean.data.productInfoDetail.investmentMoneyTotal;
			String maycast = bean.data.productInfoDetail.surplus;
			// Both values come from the total and the remaining amount, e.g. a total of 10000 with
			// 2500 left would be 75% sold; the bar takes the int and the label takes the string
			// with "%" appended.
			progress = CMGetProgress.getProgress(total, maycast);
			String result = CMGetProgress.getResult(total, maycast);
			productinfos_progress.setProgress(progress);
			tv_speedofprogress_value.setText(result + "%");

			// 收藏
			iv_collection.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A logged-in tap stops the countdown, shows progressDialog and sends collect
					// or cancel depending on isCollect; the reply comes back as case 11 or 12.
					if (CMIsLogin.isLogin(mContext)) {
						if (countDownTimer != null) {
							countDownTimer.cancel();
							countDownTimer = null;
						}
						if (progressDialog == null) {
							progressDialog = CMByteToString.showProDialog(mContext);
						}
						if (bean.data.productInfoDetail.isCollect.equals("0")) {
							CMUser.getInstance(mContext).collect(
									CMCompetitiveProDetailsActivity.this, bean.data.productInfoDetail.productCode);
							Map<String, String> map = new HashMap<String, String>();
							map.put("type", "详情收藏按钮");
							MobclickAgent.onEvent(mContext, "comdetail", map);
						} else {
							CMUser.getInstance(mContext).cancelCollect(
									CMCompetitiveProDetailsActivity.this, bean.data.productInfoDetail.productCode);
							Map<String, String> map = new HashMap<String, String>();
							map.put("type", "详情取消收藏按钮");
							MobclickAgent.onEvent(mContext, "comdetail", map);
						}

					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								mContext);
						// In this dialog the positive button is labelled 取消 and does nothing,
						// while the negative one labelled 确定 opens the login screen.
						builder.setCancelable(false)
								.setMessage("还未登录,去登录?")
								.setPositiveButton(
										"取消",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										})
								.setNegativeButton(
										"确定",
										new DialogInterface.OnClickListener() {
											@SuppressLint("CommitPrefEdits")
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												startActivity(new Intent(
														mContext,
														CMLogonActivity.class));
											}
										});
						AlertDialog alert = builder.create();
						alert.show();
					}
				}
			});

			// Without a server time, the device's time from getSysTime is used as the countdown
			// base.
			if (!(CMByteToString.isNotNull(serverTime))) {
				serverTime = CMByteToString.getSysTime();
			}

			if (status.equals("未开始")) {
				
				// 获取距开始的剩余时间
				String startTime = CMByteToString
						.formatStringTime(bean.data.productInfoDetail.startTime);
				// remainTime is in milliseconds until the start time, and the timer ticks once a
				// second.
				long remainTime = CMByteToString.getBetweenLong(serverTime, startTime);
				if (countDownTimer != null) {
					countDownTimer.cancel();
					countDownTimer = null;
				}
				// 倒计时到开始时间
				if (countDownTimer == null) {
					// With a remainTime of 300000 ms, the timer ticks roughly 300 times with the
					// shown time from getShowTime and then refetches; a reply with 投标中 then starts
					// the end countdown.
					countDownTimer = new CountDownTimer(remainTime, 1000) {

						@Override
						public void onTick(long millisUntilFinished) {
							tv_time.setText(CMByteToString
									.getShowTime(millisUntilFinished));
						}

						@Override
						public void onFinish() {
							// After the timer finishes, the fetch replaces it through case 10 with
							// one for the new status.
							this.cancel();
							requestData(productCode, productType);
						}

					}.start();
				}
			} else if (status.equals("投标中")) {
				// 获取满集剩余时间
				String endTime = CMByteToString
						.formatStringTime(bean.data.productInfoDetail.endTime);
				// Same countdown, but measured from server time to endTime, after which the
				// refetched status is expected to have moved on.
				long remainTime = CMByteToString.getBetweenLong(serverTime, endTime);
				// 这里重置定时器计时事件为满集剩余时间
				if (countDownTimer != null) {
					countDownTimer.cancel();
					countDownTimer = null;
				}
				countDownTimer = new CountDownTimer(remainTime, 1000) {

					@Override
					public void onTick(long millisUntilFinished) {
						tv_time.setText(CMByteToString
								.getShowTime(millisUntilFinished));
					}

					@Override
					public void onFinish() {
						this.cancel();
						requestData(productCode, productType);
					}

				}.start();
			}

			if (proDialog != null && proDialog.isShowing()) {
				proDialog.dismiss();
				proDialog = null;
			}

			break;
		case 11: // 收藏
			CMCollectOrCancel collectResult = (CMCollectOrCancel) msg.obj;
			// On success the details are fetched again so isCollect and the icon reflect the
			// change; progressDialog is dismissed either way.
			if (collectResult.state.equals("1")) {
				showToast("收藏成功", 1000);
				requestData(productCode,productType);
			} else {
				showToast("收藏失败", 1000);
			}
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			break;
		case 12: // 取消收藏
			CMCollectOrCancel cancelCollectResult = (CMCollectOrCancel) msg.obj;
			// Mirrors case 11 for removing the favourite.
			if (cancelCollectResult.state.equals("1")) {
				showToast("取消收藏成功", 1000);
				requestData(productCode,productType);
			} else {
				showToast("取消收藏失败", 1000);
			}
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			break;

		case 19:
			CMGetFitedMeBean cmGetFitedMebean = (CMGetFitedMeBean) msg.obj;
			// The recommended product's code replaces productCode, so later resumes and reloads
			// fetch that product; when state is not "1" nothing is fetched and only the dialog
			// closes.
			if (cmGetFitedMebean.state.equals("1")) {
				String fitedmeCode = cmGetFitedMebean.data.productCode;
				productCode = fitedmeCode;
				requestData(fitedmeCode,productType);
			}
			if (proDialog != null && proDialog.isShowing()) {
				proDialog.dismiss();
				proDialog = null;
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Fetches and logs the tag list with indices, then redraws through changeRemind, which fetches
	 * the list once more before drawing.
	 */
	class MyTask extends AsyncTask<String, Void, byte[]> {
		@Override
		protected byte[] doInBackground(String... params) {
			try {
				tagList = mPushAgent.getTagManager().list();
				// A null list throws here and is caught and logged; onPostExecute still runs.
				for (int i = 0; i < tagList.size(); i++) {
					Log.e("", new StringBuilder().append(i).append(tagList.get(i)).toString());
				}
			} catch (Exception e) {
				Log.e("mPushAgent", "获取友盟tag列表失败");
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(byte[] b) {
			super.onPostExecute(b);
			changeRemind();

		}

	}
	
	/**
	 * This is the 散标投资 counterpart of MyTask and redraws through changeSanBiaoRemind.
	 */
	class MyTask2 extends AsyncTask<String, Void, byte[]> {
		@Override
		protected byte[] doInBackground(String... params) {
			try {
				tagList = mPushAgent.getTagManager().list();
				for (int i = 0; i < tagList.size(); i++) {
					Log.e("", new StringBuilder().append(i).append(tagList.get(i)).toString());
				}
			} catch (Exception e) {
				Log.e("mPushAgent", "获取友盟tag列表失败");
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(byte[] b) {
			super.onPostExecute(b);
			changeSanBiaoRemind();

		}

	}

	/**
	 * 从云端获取userTag列表，并在成功获取后转换"新标提醒"的状态
	 */
	private void changeRemind() {
		// 获取userTag列表
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					tagList = mPushAgent.getTagManager().list();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				try {
					for (int i = 0; i < tagList.size(); i++) {
						Log.e("", tagList.get(i));
					}

					Log.e("", "taglist.size(): " + tagList.size());
					if (!tagList.isEmpty()) {
						Log.e("", "taglist.size(): " + tagList.get(0));
					}
					Log.e("散标Tag","是否有散标"+tagList.contains("SanBiaoRemind"));
					Log.e("精品Tag","是否有精品"+tagList.contains("JingPinRemind"));
					// A present JingPinRemind tag shows the cancel state (grey text on
					// 238,238,238); without it, the add state shows (white text on 254,165,1).
					if (tagList.contains("JingPinRemind")) {
						tv_addremind.setText("取消提醒");
						tv_addremind.setTextColor(Color.rgb(102, 102, 102));
						iv_info_addremind.setImageBitmap(CMByteToString
								.getDrawable(mContext,
										R.drawable.iv_cancelremind));
						rl_adremind.setBackgroundColor(Color.rgb(238, 238, 238));
					} else { 
						tv_addremind.setText("新标提醒");
						tv_addremind.setTextColor(Color.WHITE);
						iv_info_addremind.setImageBitmap(CMByteToString
								.getDrawable(mContext,
										R.drawable.iv_addremind));
						rl_adremind.setBackgroundColor(Color.rgb(254, 165, 1));
					}
				} catch (Exception e) {
					Log.e("", "tagList为空");
				}
				// The dialog is dismissed whether or not the redraw succeeded, which ends the
				// reminder and favourite flows.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			};
		}.execute();
	}
	/**
	 * 从云端获取userTag列表，并转换散标"新标提醒"的状态
	 */
	private void changeSanBiaoRemind() {
		// 获取userTag列表
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					tagList = mPushAgent.getTagManager().list();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				try {
					for (int i = 0; i < tagList.size(); i++) {
						Log.e("", tagList.get(i));
					}
					
					Log.e("", "taglist.size(): " + tagList.size());
					if (!tagList.isEmpty()) {
						Log.e("", "taglist.size(): " + tagList.get(0));
					}
					Log.e("散标Tag","是否有散标"+tagList.contains("SanBiaoRemind"));
					Log.e("精品Tag","是否有精品"+tagList.contains("JingPinRemind"));
					// Same two states as changeRemind, keyed on the SanBiaoRemind tag.
					if (tagList.contains("SanBiaoRemind")) {
						tv_addremind.setText("取消提醒");
						tv_addremind.setTextColor(Color.rgb(102, 102, 102));
						iv_info_addremind.setImageBitmap(CMByteToString
								.getDrawable(mContext,
										R.drawable.iv_cancelremind));
						rl_adremind.setBackgroundColor(Color.rgb(238, 238, 238));
					} else {
						tv_addremind.setText("新标提醒");
						tv_addremind.setTextColor(Color.WHITE);
						iv_info_addremind.setImageBitmap(CMByteToString
								.getDrawable(mContext,
										R.drawable.iv_addremind));
						rl_adremind.setBackgroundColor(Color.rgb(254, 165, 1));
					}
				} catch (Exception e) {
					Log.e("", "tagList为空");
				}
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			};
		}.execute();
	}
	
	/**
	 * 输入金额监听事件
	 * 
	 */
	class TextWatcherInvestment implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		/**
		 * Only whole numbers are parsed, so an input such as "12.5" throws from Integer.valueOf.
		 * An empty field shows "0.00"; an amount above the truncated surplus shows a dialog and
		 * clears the field, which fires this method again with empty text.
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String invest_amount = ed_investment_amount.getText().toString();
			if (CMByteToString.isNotNull(bean)
					&& CMByteToString.isNotNull(bean.data)) {
				Data data = bean.getData();
				float surplus = Float.valueOf(data.productInfoDetail.surplus);
				if (invest_amount.equals("")) {
					tv_expected_return_value.setText("0.00");
				} else if (Integer.valueOf(invest_amount).intValue() > (int) surplus) {
					CMByteToString.showDialog(mContext, "投资金额不能大于可投金额",
							"确定");
					ed_investment_amount.setText("");
				} else {
					cpu = new CMCPU();
					cpu.clean();
					int money = Integer.valueOf(invest_amount);
					cpu.setPrincipal(money);
					String repaymentType = data.productInfoDetail.repaymentType;
					// The percent sign is removed before parsing, e.g. "8.5%" becomes 8.5, and the
					// cycle is read as months.
					float rate = Float.valueOf(data.productInfoDetail.rateByYear
							.replace("%", ""));
					float month = Float
							.valueOf(data.productInfoDetail.investmentCycle);
					cpu.setMonth(month);
					cpu.setRateByYear(rate);
					// 利益复投 uses the reinvesting calculation; every other repayment type uses
					// monthly payback.
					if (repaymentType.equals("利益复投")) {
						cpu.doCalculateWithInvestAgain();
					} else {
						cpu.doCalculateWithMonthlyPayBack();
					}
					// Interest is rounded half-up to two decimals, e.g. 123.456 becomes 123.46,
					// and is then shown through float-to-string conversion.
					float expectedReturn = new BigDecimal(cpu.getTotalInterest()).setScale(
							2, BigDecimal.ROUND_HALF_UP).floatValue();
					tv_expected_return_value.setText(expectedReturn + "");
					Log.e("", repaymentType + "");
				}
			}
		}
	}

}
