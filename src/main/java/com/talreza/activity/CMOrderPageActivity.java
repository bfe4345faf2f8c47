/*
 * Shows the order form for one product and submits the order. The amount and product details come
 * from the launching intent's extras. On every resume the user's usable balance is fetched. The
 * entered amount is checked against a minimum, a step, the remaining investable sum and that
 * balance, and then the code either requests the cash-coupon list or posts the order. Account and
 * coupon replies arrive through handleMsg, keyed by message code. The coupon dialog edits the
 * shared fields list_choice, result and c10 to c1000, and the order request sends those counters
 * as its JSON body. Editing the amount clears any coupon selection.
 */
package com.talreza.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.talreza.util.CMGsonUtils;
import com.talreza.util.CMIsLogin;
import com.talreza.util.CMPutStream;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品订单页面
 */
public class CMOrderPageActivity extends CMBaseActivity implements
		View.OnClickListener, IhandleMessge {
	private LinearLayout ll_usecash_coupon;// 现金券
	private ImageView iv_backhome;// 返回产品详情页
	private LinearLayout ll_confirmationofbid;// 确认投标
	private TextView tv_actual_payments_value;// 实际支付金额
	private TextView ed_total_investment_value;// 投资金额
	private TextView tv_cash_coupon_value;// 使用现金券金额
	private LinearLayout ll_to_recharge;// 前去充值
	private Context mContext;
	/**
	 * Read first from the extras, then rewritten by the watcher, and read again from the field
	 * before coupons are listed or an order is sent.
	 */
	private String investment_amount; // 投资金额
	private String uid;
	private String token;
	/**
	 * Stays empty until an account reply (code 101) carries a value, and while it is empty both
	 * balance checks are skipped.
	 */
	private String moneyUseable = "";
	/**
	 * Created only when null before a coupon request, then dismissed and nulled when the reply
	 * arrives, so repeated taps reuse one dialog.
	 */
	private CMShowProgressDialog proDialog;// 进度对话框
	/**存放已经选择的现金卷ID集合*/
	private List<String> list_choice;
	/**存放用户已选择的现金券总额*/
	private Double result;
	/**
	 * These count the selected coupons per face value 10.00, 50.00, 100.00, 500.00 and 1000.00.
	 * They change on grid taps, are zeroed whenever the amount is edited, and are sent as C10 to
	 * C1000 with the order.
	 */
	private int c10;
	private int c50;
	private int c100;
	private int c500;
	private int c1000;
    private String maycast;//可投金额
    private String total;
    private String productCode;
    /**
     * After onCreate this holds "sanbiao" or "jingpin", and the amount rules branch on that code.
     */
    private String productType;
    /**
     * Rebuilt from the counters just before each submit and read by the background task as the
     * request body.
     */
    private String couponStr;
    private String shareCount;
    private String productName;
    private String rateByYear;//利率
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_order_page);
		CMApp.getInstance().addActivity(this);
		mContext = this;
		findView();// 查找控件
		setListen();// 设置监听器
		// The launching intent must carry these extras, and productType must be non-null because
		// equals is called on it.
		Bundle bundle = getIntent().getExtras();
		investment_amount = bundle.getString("investment_amount");
		productType = bundle.getString("productType");
		// Any label other than the scattered-bid one is treated as "jingpin".
		if (productType.equals("散标投资")) {
			productType = "sanbiao";
		} else {
			productType = "jingpin";
		}
		productCode = bundle.getString("productCode");
		total = bundle.getString("total");
		maycast = bundle.getString("maycast");
		shareCount = bundle.getString("shareCount");
		productName=bundle.getString("productName");
		rateByYear=bundle.getString("rateByYear");
		// setListen has already attached the watcher, so this call also copies the amount into the
		// actual-payment view and zeroes the coupon display.
		ed_total_investment_value.setText(investment_amount);

		uid = CMIsLogin.getUid(mContext);
		token = CMIsLogin.getToken(mContext);
		// The list is created only after the setText above has already run the watcher, so the
		// watcher meets it as null on that first pass.
		list_choice = new ArrayList<String>();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The reply comes back through handleMsg as code 101. Asking on every resume means a
		// recharge made in the web view shows up in the balance check.
		CMUser.getInstance(mContext).getAccountInfo(
				CMOrderPageActivity.this);
	}

	public void findView() {
		ll_usecash_coupon = (LinearLayout) findViewById(R.id.ll_usecash_coupon);
		iv_backhome = (ImageView) findViewById(R.id.iv_backhome);
		ll_confirmationofbid = (LinearLayout) findViewById(R.id.ll_confirmationofbid);
		tv_actual_payments_value = (TextView) findViewById(R.id.tv_actual_payments_value);
		ed_total_investment_value = (EditText) findViewById(R.id.ed_total_investment_value);
		tv_cash_coupon_value = (TextView) findViewById(R.id.tv_cash_coupon_value);
		ll_to_recharge = (LinearLayout) findViewById(R.id.ll_to_recharge);
	}

	public void setListen() {
		ll_usecash_coupon.setOnClickListener(this);
		iv_backhome.setOnClickListener(this);
		ll_confirmationofbid.setOnClickListener(this);
		ed_total_investment_value.addTextChangedListener(new MyTextWater());
		ll_to_recharge.setOnClickListener(this);
	}

	/**
	 * Every edit discards the coupon selection, because the coupon ceiling is worked out from the
	 * amount.
	 */
	class MyTextWater implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			investment_amount = ed_total_investment_value.getText().toString();
			// Leading zeros are stripped with the spaces, so "0500" and " 0500" become "500" and "0"
			// becomes "". The setText call fires this watcher again, but that second pass sees no
			// leading zero and stops.
			if (investment_amount.replace(" ", "").startsWith("0")) {
				investment_amount = investment_amount.replace(" ", "")
						.replaceAll("^(0+)", "");
				ed_total_investment_value.setText(investment_amount);
			}
			// Until coupons are confirmed, the actual payment equals the entered amount.
			tv_actual_payments_value.setText(ed_total_investment_value
					.getText());
			tv_cash_coupon_value.setText("0");
			if(CMByteToString.isNotNull(list_choice)&&list_choice.size()>0){
			list_choice.clear();
			}
			c10 = 0;
			c50 = 0;
			c100 = 0;
			c500 = 0;
			c1000 = 0;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Runs the same amount checks as the confirm button before fetching the user's unused
		// coupons, whose reply arrives as code 125.
		case R.id.ll_usecash_coupon:
			// 点击使用现金券按钮 点击事件监听
			Map<String, String> map1 = new HashMap<String, String>();
			map1.put("type", "订单页面使用现金券按钮");
			MobclickAgent.onEvent(mContext, "order", map1);

			// Left at 0 when the field is empty; that case is then caught by the first branch.
			double investment_amount_i = 0;
			if (CMByteToString.isNotNull(investment_amount)) {
				investment_amount_i = Double
						.valueOf(investment_amount).doubleValue();
			}
			Double.valueOf(total).doubleValue();
			// maycast must be numeric text, or Double.valueOf throws NumberFormatException.
			double maycast_f = Double.valueOf(maycast).doubleValue();
			double moneyUseable_f = 0;
			if (CMByteToString.isNotNull(moneyUseable)) {
				moneyUseable_f = Float.valueOf(moneyUseable)
						.floatValue();
			}
			if (investment_amount.equals("")) {
				CMByteToString.showDialog(mContext,
						"请输入投资金额", "确定");
			} else if (productType.equals("sanbiao")&&investment_amount_i < 100) {
				CMByteToString.showDialog(mContext, "起投金额最低为100元",
						"确定");
				ed_total_investment_value.setText("");
			} else if (productType.equals("jingpin")&&investment_amount_i < 1000) {
				CMByteToString.showDialog(mContext,
						"起投金额最低为1000元", "确定");
				ed_total_investment_value.setText("");
			} else if (productType.equals("jingpin")&&investment_amount_i % 1000 != 0) {
				CMByteToString.showDialog(mContext,
						"起资金额为1000的整数倍", "确定");
				ed_total_investment_value.setText("");
			} else if (productType.equals("sanbiao")&&investment_amount_i % 100 != 0) {
				CMByteToString.showDialog(mContext,
						"起资金额为100的整数倍", "确定");
				ed_total_investment_value.setText("");
			} else if (investment_amount_i > (int) maycast_f) {
				CMByteToString.showDialog(mContext,
						"投标金额大于可投金额", "确定");
				ed_total_investment_value.setText("");
			} else if (CMByteToString.isNotNull(moneyUseable)
					&& investment_amount_i > (int) moneyUseable_f) {
				CMByteToString.showDialog(mContext,
						"投标金额大于账户余额", "确定");
			} else {
				String status = "未使用";
				// Request path of user id, token and a status label, joined by slashes.
				String params = uid + "/" + token + "/" + status;
				if (proDialog == null) {
					proDialog = showMyProDialog();
				}
				CMProduct.getInstance(mContext).getCashCouponList(this,
						params);
			}
			break;
		case R.id.iv_backhome:
			onBackPressed();
			break;
		case R.id.ll_confirmationofbid:
			// 确认投标
			float investment_amount_i1 = 0;
			investment_amount = ed_total_investment_value.getText().toString().trim();
			if (CMByteToString.isNotNull(investment_amount)) {
				investment_amount_i1 = Float
						.valueOf(investment_amount).floatValue();
			}
			Float.valueOf(total).floatValue();
			float maycast_f1 = Float.valueOf(maycast).floatValue();
			float moneyUseable_f1 = 0;
			if (CMByteToString.isNotNull(moneyUseable)) {
				moneyUseable_f1 = Float.valueOf(moneyUseable)
						.floatValue();
			}

			if (investment_amount.equals("")) {
				CMByteToString.showDialog(mContext,
						"请输入投资金额", "确定");
			} else if (productType.equals("sanbiao")&&investment_amount_i1 < 100) {
				CMByteToString.showDialog(mContext, "起投金额最低为100元",
						"确定");
				ed_total_investment_value.setText("");
			} else if (productType.equals("jingpin")&&investment_amount_i1 < 1000) {
				CMByteToString.showDialog(mContext,
						"起投金额最低为1000元", "确定");
				ed_total_investment_value.setText("");
			} else if (productType.equals("jingpin")&&investment_amount_i1 % 1000 != 0) {
				CMByteToString.showDialog(mContext,
						"起资金额为1000的整数倍", "确定");
				ed_total_investment_value.setText("");
			} else if (productType.equals("sanbiao")&&investment_amount_i1 % 100 != 0) {
				CMByteToString.showDialog(mContext,
						"起资金额为100的整数倍", "确定");
				ed_total_investment_value.setText("");
			} else if (investment_amount_i1 > (int) maycast_f1) {
				CMByteToString.showDialog(mContext,
						"投标金额大于可投金额", "确定");
				ed_total_investment_value.setText("");
			} else if (CMByteToString.isNotNull(moneyUseable)
					&& investment_amount_i1 > (int) moneyUseable_f1) {
				CMByteToString.showDialog(mContext,
						"投标金额大于账户余额", "确定");
			} else {
				// 提交用户的订单信息
				
				String orderAmount = investment_amount;
				// Reset first, so if building the JSON fails the body sent is an empty string.
				couponStr="";
				JSONObject jo = new JSONObject();
				try {
					jo.put("C10", String.valueOf(c10));
					jo.put("C50", String.valueOf(c50));
					jo.put("C100", String.valueOf(c100));
					jo.put("C500", String.valueOf(c500));
					jo.put("C1000", String.valueOf(c1000));
					couponStr=jo.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				Map<String, String> map2 = new HashMap<String, String>();
				map2.put("type", "订单页面确认投标按钮");
				MobclickAgent.onEvent(mContext, "order",
						map2);
				// The amount sent is the amount as entered; coupons travel separately as counts in
				// couponStr.
				final String params_str = orderAmount+"/"+productType+"/"+productCode+"/"+uid+"/"+"android"+"/"+token;
				// The button takes no second tap until this order's reply is in.
				ll_confirmationofbid.setEnabled(false);
				new AsyncTask<String, Void, String>() {

							@Override
							protected String doInBackground(String... params) {
							 // Posts couponStr to the order endpoint with the slash-joined
							 // parameters appended, and hands the returned string to onPostExecute
							 // on the UI thread.
							 return CMPutStream.putStream("https://api.lending.example/router/post/android/360/1.1.2?msg=/ProductService.svc/sendOrderInfo/"
												+ params_str + "/",couponStr);
							}

							@Override
							protected void onPostExecute(String result) {
								super.onPostExecute(result);
								// Re-enabled before the reply is examined, so every outcome,
								// including failure, allows another attempt.
								ll_confirmationofbid.setEnabled(true);
								System.out
										.println("KKK提交订单返回json="
												+ result);
								// A raw reply of "-1" is reported as a failure without any
								// parsing.
								if (result.equals("-1")) {
									showToast("操作失败", 1000);
								} else {
									// The reply bytes pass through getFinalJson before Gson maps
									// them onto the result bean.
									String json = CMByteToString
											.getFinalJson(result
													.getBytes());
									CMAddBankCardResultInfo info = CMGsonUtils
											.jsonbean(
													json,
													CMAddBankCardResultInfo.class);
									if (CMByteToString.isNotNull(info)) {
										if (CMByteToString.isNotNull(info.state)) {
											// State "1" opens the success screen with the product
											// details and finishes this screen, so Back does not
											// return to a submitted order. State "0" shows a
											// network message, "-1" shows the server's errorInfo,
											// and any other state is silent.
											if (info.state.equals("1")) {
												Intent intent = new Intent(mContext,
														CMBidSuccessActivity.class);
												Bundle bundle = new Bundle();
												bundle.putString("productType",productType);
												bundle.putString("shareCount",shareCount);
												bundle.putString("productName", productName);
												bundle.putString("rateByYear", rateByYear);
												bundle.putString("productCode", productCode);
												intent.putExtras(bundle);
												startActivity(intent);
												finish();
											} else if (info.state
													.equals("0")) {
												showToast("网络不给力，请稍后重试",
														1000);
											} else if (info.state
													.equals("-1")) {
												if (CMByteToString.isNotNull(info.errorInfo)) {
													showToast(
															info.errorInfo,
															1000);
												}

											}
										}
									}
								}

							}

						}.execute();

			}

			break;
		// A logged-in user gets the recharge URL in the web view; anyone else is sent to the login
		// screen first.
		case R.id.ll_to_recharge:
			if (CMIsLogin.isLogin(mContext)) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("activity",
						"CMHomeActivity");
				bundle.putString(
						"url",
						CMUser
								.getInstance(mContext)
								.getChongzhiUrl());
				intent.putExtras(bundle);
				intent.setClass(
						mContext,
						CMShowWebViewActivity.class);
				startActivity(intent);

			} else {
				startActivity(new Intent(
						mContext, CMLogonActivity.class));
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void handleMsg(Message msg) {
		switch (msg.what) {
		// Builds the coupon-picking dialog from the fetched list, restoring any earlier picks.
		case 125: {// 获取现金券返回信息
			// 解析出它携带的数据
			investment_amount = ed_total_investment_value.getText().toString();
			float investment_amount_f =0;
			if( CMByteToString.isNotNull(investment_amount) ) {
				investment_amount_f = Float.valueOf( investment_amount ).floatValue();

			}
			// The coupon ceiling is 0.1% of the amount. For example, 100000 gives 100.0 and 5000
			// gives 5.0.
			double amount_available =investment_amount_f*0.001;
			// The selected total starts again at zero and is rebuilt from list_choice below.
			result = 0.0;
			final CMCashCouponInfo info = (CMCashCouponInfo) msg.obj;
			if (info != null && info.data != null&&info.data.cashVolumeList!=null&&info.data.cashVolumeList.size()>0) {
				final CMCashCouponDialog cashcoupon_dialog = new CMCashCouponDialog(
						mContext, R.style.MyDialog);
				// Not cancelable, so only the confirm button closes the dialog and applies the
				// selection.
				cashcoupon_dialog.setCancelable(false);
				cashcoupon_dialog.show();
				Window window = cashcoupon_dialog.getWindow();
				window.setContentView(R.layout.cash_coupon_list);
				TextView tv_amount_available = (TextView) window
						.findViewById(R.id.tv_amount_available);
				// The ceiling is shown rounded down, so 1500 gives 1.5 but shows 1.0.
				tv_amount_available.setText(String.valueOf(Math.floor(amount_available)));
				LinearLayout ll_confirm = (LinearLayout) window
						.findViewById(R.id.ll_confirm);
				ll_confirm.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Rebuilds the chosen IDs from the isChoice flags, so after confirmation
						// the list matches exactly what the grid shows.
						list_choice.clear();
						for(CMCashCouponInfo.Data.CashVolumeList cash:info.data.cashVolumeList){
							if(cash.isChoice){
								list_choice.add(cash.VolumeId);
							}
						}
						// Actual payment is the amount minus the coupon total. For example, 100000
						// − 100.0 shows 99900.0.
						Double d = Double.parseDouble(investment_amount) - result;
						tv_actual_payments_value
								.setText(d.toString());
						tv_cash_coupon_value.setText(result.toString());
						cashcoupon_dialog.dismiss();

					}
				});
				// 获取GridView框架对象
				GridView gv_cash_coupon = (GridView) window
						.findViewById(R.id.gv_cash_coupon);
				// Marks each coupon whose ID was picked before and adds its amount to result, so
				// reopening the dialog shows the earlier picks and their total.
				for(String s:list_choice){
				    for(int i=0;i<info.data.cashVolumeList.size();i++){
					if(s.equals(info.data.cashVolumeList.get(i).VolumeId)){
					info.data.cashVolumeList.get(i).isChoice=true;
					Double d = Double.parseDouble(info.data.cashVolumeList
							.get(i).Amounts);
					result += d;
					}
					}
				}
				// 用于跟踪现金券的使用情况，即总额度
				final TextView tv_totalamountselected = (TextView) window
						.findViewById(R.id.tv_totalamountselected);
				tv_totalamountselected.setText(result.toString());
				// 创建GridView适配器
				final CMCashCouponListAdapter adapter = new CMCashCouponListAdapter(
						mContext, info.data.cashVolumeList);
				gv_cash_coupon.setAdapter(adapter);
				gv_cash_coupon
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(
							AdapterView<?> parent,
							View view, int position,
							long id) {
				        // Ignores positions outside the list.
				        if(position<info.data.cashVolumeList.size()){	
				        	String amounts = info.data.cashVolumeList.get(position).Amounts;
				            double amounts_d = Double.parseDouble(amounts);
				            // A single coupon worth more than the ceiling is refused whether or
				            // not it is already selected.
				            if(amounts_d>amount_available){
							CMByteToString.showDialog(mContext, "超出可使用现金券金额", "确定");
							return;
				            }else{
				            	// Only adding a coupon checks the running total; removing one is
				            	// always allowed. With a ceiling of 100 and 50 already chosen,
				            	// tapping a 100 coupon gives 150 > 100 and is refused.
				            	if(!info.data.cashVolumeList.get(position).isChoice){
				            		if(result+amounts_d>amount_available){
							        	CMByteToString.showDialog(mContext, "超出可使用现金券金额", "确定");
										return;	
							        }
				            	}
				            
						// Flips the selection, then adjusts result and the matching counter in the
						// same direction.
						info.data.cashVolumeList.get(position).isChoice = !info.data.cashVolumeList
								.get(position).isChoice;
						if (info.data.cashVolumeList.get(position).isChoice) {
							Double d = Double.parseDouble(amounts);
							result += d;
							// Counters match on the exact text "10.00" and so on. Other face
							// values change result but no counter.
							if(info.data.cashVolumeList.get(position).Amounts.equals("10.00")){
								c10++;
							}else if(info.data.cashVolumeList.get(position).Amounts.equals("50.00")){
									c50++;
							}else if(info.data.cashVolumeList.get(position).Amounts.equals("100.00")){
								c100++;
					        }else if(info.data.cashVolumeList.get(position).Amounts.equals("500.00")){
								c500++;
							}else if(info.data.cashVolumeList.get(position).Amounts.equals("1000.00")){
								c1000++;
							}
						} else{
							if(!info.data.cashVolumeList.get(position).isChoice){
							Double d = Double.parseDouble(amounts);
							result -= d;		
							if(info.data.cashVolumeList.get(position).Amounts.equals("10.00")){
								c10--;
							}else if(info.data.cashVolumeList.get(position).Amounts.equals("50.00")){
									c50--;
							}else if(info.data.cashVolumeList.get(position).Amounts.equals("100.00")){
								c100--;
					        }else if(info.data.cashVolumeList.get(position).Amounts.equals("500.00")){
								c500--;
							}else if(info.data.cashVolumeList.get(position).Amounts.equals("1000.00")){
								c1000--;
							}
						  }
						}				
				      }			
				   }
				        // Refreshes the running total and redraws the grid so the new selection
				        // marks appear.
				        tv_totalamountselected.setText(result.toString());
						adapter.notifyDataSetChanged();
					}
				});
			}else{
				// Shown when the reply, its data or its coupon list is missing or empty.
				Toast.makeText( mContext, "无现金券可使用", 1000 ).show();
			}
			// The progress dialog is closed in both branches once the reply has been handled.
			if( proDialog != null && proDialog.isShowing() ) {
				proDialog.dismiss();
				proDialog = null;
			}
			break;
		}
		// The balance is stored only when every nested level is present; otherwise the previous
		// value stays.
		case 101:// 获取用户信息
			// 解析出信息
			CMUserAccountInfo userAccountInfo = (CMUserAccountInfo) msg.obj;
			// 记录总额
			if (CMByteToString.isNotNull(userAccountInfo)) {
				if (CMByteToString.isNotNull(userAccountInfo.data)) {
					if (CMByteToString.isNotNull(userAccountInfo.data.moneyUseable)) {
						moneyUseable = userAccountInfo.data.moneyUseable;

					}
				}
			}
			break;
		// Only shows a success or failure toast. The confirm button handles its own reply inside
		// its background task.
		case 126:// 用户提交订单返回信息
			CMAddBankCardResultInfo info = (CMAddBankCardResultInfo) msg.obj;
			if (info != null) {
				if (info.state != null && info.state.equals("1")) {
					Toast.makeText(mContext, "提交订单成功", 1000).show();
				} else {
					Toast.makeText(mContext, "提交订单失败请重试", 1000).show();
				}

			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Bundle bundle = new Bundle();
		// Maps the internal code back to the label form that onCreate accepts, then reopens the
		// details screen with the product code.
		if(productType.equals("jingpin")){
		 productType="精品理财";
		}else{
		 productType="散标投资";
		}
		bundle.putString("productType", productType);
		bundle.putString("productCode", productCode);
		Intent intent = new Intent(mContext,CMCompetitiveProDetailsActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}
}
