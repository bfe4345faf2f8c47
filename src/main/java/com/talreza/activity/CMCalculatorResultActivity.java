/*
 * Shows the outcome of an investment calculation and a recommended product card below it. onCreate
 * reads the principal, month count, annual rate and way from the intent extras and runs them
 * through CMCPU. It fills the summary views and builds one row per month for the monthly list.
 * With a network connection it shows a progress dialog and asks CMProduct for a recommended
 * product code and the server time. The replies come back through handleMsg: a code leads to a
 * detail request, the detail fills the card in updateUI, and the server time feeds the countdown.
 * A CountDownTimer started there re-requests both when it runs out, so the card keeps refreshing
 * until the screen is left and the timer is cancelled.
 */
package com.talreza.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talreza.R;
import com.talreza.adapter.CMCalculatorResultAdapter;
import com.talreza.adapter.CMCompetitiveProListAdapter;
import com.talreza.bean.CMGetFitedMeBean;
import com.talreza.bean.CMGetServerTimeInfo;
import com.talreza.bean.CMProductInfo;
import com.talreza.bean.CMProductInfoDetailBean;
import com.talreza.cmm.CMProduct;
import com.talreza.cmm.CMUser;
import com.talreza.dialog.CMShowProgressDialog;
import com.talreza.network.IhandleMessge;
import com.talreza.util.CMByteToString;
import com.talreza.util.CMCPU;
import com.talreza.util.CMGetProgress;
import com.talreza.util.CMIsLogin;
import com.talreza.view.CMMyListView;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CMCalculatorResultActivity extends CMBaseActivity implements View.OnClickListener,IhandleMessge{
	private ImageView iv_back;
	private TextView tv_result_chongzhi,tv_result_money,tv_result_month,tv_result_rates,tv_result_income,tv_start_switch;
	private RelativeLayout ll_monthly_income;
	private CMMyListView lv_monthly_income;
	private int income;
	private TextView tv_pro_title,tv_competitivepro,tv_competitivepro_subtitle,money_value,annual_revenue_value,investmentcycle,tv_progress,productStatus,tv_borrower,tv_position,tv_attestation;
	private ProgressBar progress;
	private LinearLayout borrowInfoLayout,ll_item;
	private TextView tv_time,tv_finalpayment,tv_finalpayment_value,tv_maycast;
	/**
	 * Holds at most one running countdown; updateUI cancels the previous one before deciding
	 * whether to start another.
	 */
	private CountDownTimer timer;
	private List<CMProductInfoDetailBean.Data.ProductInfoDetail> list;
	/**
	 * Null until a product detail arrives in handleMsg; both click paths to the detail screen
	 * check it and do nothing while it is null.
	 */
	private CMProductInfoDetailBean.Data.ProductInfoDetail productInfo;
	/**
	 * Stays null unless a product-code reply carries a code, and handleMsg uses that to decide who
	 * closes the progress dialog.
	 */
	private String fitedmeCode;
	private ListView listview_tuijian;
	private CMShowProgressDialog proDialog;
	private Context mContext;
	/**
	 * Starts as the entered principal, but the "利益复投" loop in onCreate overwrites it with the
	 * running balance, so afterwards it holds the final balance.
	 */
	private double money;
	private int month;
	private int rates;
	private String  way;
	private String ratess;
	/**
	 * Being static, a value fetched by an earlier instance of this screen is still used until a
	 * new reply replaces it.
	 */
	public static String  serverTime;//服务器的数据，获得到以后就存储到本地，如果获取不到那么就取手机本身的时间
	/**
	 * Read by index 0 to month-1 and parsed with Double.parseDouble, so it must hold at least
	 * month numeric strings.
	 */
	private List<String>everyMonth=new ArrayList<String>();//存储每个月应该赚了多少钱
	private double incomes;
	private CMCalculatorResultAdapter monthly_income_adapter;
	private CMCompetitiveProListAdapter product_adapter;
	/**
	 * Always prints two decimals and at least one integer digit, for example 1234.5 becomes
	 * "1234.50" and 0.5 becomes "0.50".
	 */
	private DecimalFormat df=new DecimalFormat("######0.00");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext=this;
		CMApp.getInstance().addActivity(this);
		setContentView(R.layout.activity_calculator_result);
		findView();
		setListen();
		
		Intent intent = this.getIntent();
		// The launching intent must carry these extras, since every value below is read straight
		// from the bundle.
		Bundle bundle = intent.getExtras();
		//计算结果
		money = bundle.getDouble("money");
		month = bundle.getInt("month");
		rates = bundle.getInt("rates");
		way = bundle.getString("way");
		ratess = bundle.getString("ratess");
		// ratess is the annual rate as text, and a non-numeric value makes Double.valueOf throw
		// before anything is shown.
		double rateValue=Double.valueOf(ratess);
		CMCPU cmc=new CMCPU();
		// Clears earlier state, then principal, months and yearly rate are set before any
		// calculation runs.
		cmc.clean();
		cmc.setPrincipal(money);
		cmc.setMonth(month);
		cmc.setRateByYear(rateValue);
			cmc.doCalculateWithInvestAgain();
			// Only the exact text "利益复投" selects reinvestment; any other way falls through to
			// monthly pay-back.
			if(way.equals("利益复投")){
				cmc.doCalculateWithInvestAgain();
			}else{
				cmc.doCalculateWithMonthlyPayBack();
			}
			
		Log.e("result", "总利息: "+cmc.getTotalInterest());
		Log.e("result", "本息和: "+cmc.getTotalMoney());
		incomes = cmc.getTotalInterest();
		// new BigDecimal(double) rounds the exact binary value HALF_UP, so 123.456 becomes 123.46,
		// but a double written 1.005 becomes 1.00, while make45number, which uses valueOf, gives
		// 1.01.
		double roundedInterest = new BigDecimal(incomes).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		tv_result_money.setText(new StringBuilder().append(df.format(money)).toString());//四舍五入，保留2位小数
		tv_result_month.setText(new StringBuilder().append(month).toString());
		tv_result_rates.setText(new StringBuilder().append(df.format(rateValue)).append("%").toString());
		tv_result_income.setText(new StringBuilder().append(df.format(roundedInterest)).append("元").toString());
		
		everyMonth = cmc.getMonthDetails();
		ArrayList<CMProductInfo>list=new ArrayList<CMProductInfo>();
		for (int i = 0; i < 1; i++) {
			CMProductInfo cpi=new CMProductInfo();
			cpi.setProductType("精品");
			list.add(cpi);
		}
		// Each row is a map with "lixi" and "benxihe" keys, read by CMCalculatorResultAdapter;
		// with month 0 the list stays empty.
		ArrayList<Map<String, String>>list_monthly=new ArrayList<Map<String,String>>();
		for (int i = 0; i < month; i++) {
			if(way.equals("利益复投")){
			Map<String, String>map=new HashMap<String, String>();
			// The row shows the balance after month i, for example money 10000 with everyMonth[0]
			// "50" gives "10050.00".
			map.put("lixi", new StringBuilder().append(df.format(make45number(Double.parseDouble(everyMonth.get(i))+money,2))).toString());
			// "benxihe" stays "0.00" until the last row, which carries the rounded total interest.
			if(i!=month-1){
				map.put("benxihe", "0.00");
			}else{
				map.put("benxihe",new StringBuilder().append(df.format(roundedInterest)).toString());
			}
			list_monthly.add(map);
			// The row is written first, then money takes the same rounded balance, so month i+1 is
			// added on top of it and the compounding carries forward.
			money = make45number(Double.parseDouble(everyMonth.get(i))+money,2);
			}else{
				Map<String, String>map=new HashMap<String, String>();
				// In pay-back mode every row shows the unchanged principal.
				map.put("lixi", new StringBuilder().append(df.format(money)).toString());
				// Monthly pay-back splits the total interest evenly, for example 60.00 over 12
				// months gives 5.00 per row. Each row is rounded separately, so the rows can sum
				// to a few cents off roundedInterest.
				map.put("benxihe",new StringBuilder().append(df.format(make45number(roundedInterest/month,2))).toString());
				list_monthly.add(map);
			}

		}
		monthly_income_adapter=new CMCalculatorResultAdapter(mContext, list_monthly);
		lv_monthly_income.setAdapter(monthly_income_adapter);
		// Without a connection no requests are sent and the product title and card are hidden, so
		// the screen shows only the calculation.
		if(getDeviceNetwork()){
			// A dialog is only created if none is open; handleMsg dismisses it and sets the field
			// back to null.
			if(proDialog==null){
				proDialog = showMyProDialog();
			}
		// Both replies arrive later through handleMsg with this activity as the receiver, and
		// updateUI reads serverTime only when it runs.
		CMProduct.getInstance(mContext).getProductFitedMe(this);
		CMProduct.getInstance(mContext).getServerTime(this);
		}else{
			tv_pro_title.setVisibility(View.GONE);
			ll_item.setVisibility(View.GONE);
		}
	}
	/**
	 * Must run before setListen and before onCreate writes any text, because both use these view
	 * fields.
	 */
	private void findView(){
		tv_result_chongzhi=(TextView) findViewById(R.id.tv_result_chongzhi);
		tv_result_money=(TextView) findViewById(R.id.tv_result_money);
		tv_result_month=(TextView) findViewById(R.id.tv_result_month);
		tv_result_rates=(TextView) findViewById(R.id.tv_result_rates);
		tv_result_income=(TextView) findViewById(R.id.tv_result_income);
		iv_back=(ImageView) findViewById(R.id.iv_back);
		tv_start_switch=(TextView) findViewById(R.id.tv_start_switch);
		ll_monthly_income=(RelativeLayout) findViewById(R.id.ll_monthly_income);
		lv_monthly_income=(CMMyListView) findViewById(R.id.lv_monthly_income);
		listview_tuijian=(ListView) findViewById(R.id.listview_tuijian);
		tv_competitivepro=(TextView) findViewById(R.id.tv_competitivepro);
		tv_competitivepro_subtitle=(TextView) findViewById(R.id.tv_competitivepro_subtitle);
		money_value=(TextView) findViewById(R.id.money_value);
		annual_revenue_value=(TextView) findViewById(R.id.annual_revenue_value);
		investmentcycle=(TextView) findViewById(R.id.investmentcycle);
		tv_progress=(TextView) findViewById(R.id.tv_progress);		
		productStatus=(TextView) findViewById(R.id.productStatus);
		tv_borrower=(TextView) findViewById(R.id.tv_borrower);
		tv_position=(TextView) findViewById(R.id.tv_position);
		tv_attestation=(TextView) findViewById(R.id.tv_attestation);
		progress=(ProgressBar) findViewById(R.id.progress);	
		borrowInfoLayout=(LinearLayout) findViewById(R.id.borrowInfoLayout);
		tv_time=(TextView) findViewById(R.id.tv_time);
		tv_finalpayment=(TextView) findViewById(R.id.tv_finalpayment);
		tv_finalpayment_value=(TextView) findViewById(R.id.tv_finalpayment_value);
		tv_maycast=(TextView) findViewById(R.id.tv_maycast);
		ll_item=(LinearLayout) findViewById(R.id.ll_item);
		tv_pro_title=(TextView) findViewById(R.id.tv_pro_title);
		
	}
	
	
	/**
	 * 根据服务器返回的产品，更新最上面的精品定期展示界面
	 * @param info
	 */
	private void updateUI(CMProductInfoDetailBean.Data.ProductInfoDetail info) {
		tv_competitivepro.setText(info.productType);// 类型
		tv_competitivepro_subtitle.setText(info.productName);//标题
		money_value.setText(info.investmentMoneyTotal);//总金额
		annual_revenue_value.setText(info.rateByYear);//年利率
		tv_attestation.setText(info.Attestation);//认证机构
		tv_borrower.setText(info.Borrower);
		tv_position.setText(info.PositionLevel);//借款人职位
		investmentcycle.setText(new StringBuilder().append(info.investmentCycle).append("个月").toString());//投资周期
		// The bar and the percentage text are both derived by CMGetProgress from the product total
		// and the remaining surplus.
		int progressnum=CMGetProgress.getProgress(info.investmentMoneyTotal, info.surplus);
		String result=CMGetProgress.getResult(info.investmentMoneyTotal, info.surplus);
		progress.setProgress(progressnum);
		tv_progress.setText(new StringBuilder().append(result).append("%").toString());
		productStatus.setText(info.productStatus);//状态
		// A refresh may bring a product that is no longer bidding: status back, invest link hidden.
		productStatus.setVisibility(View.VISIBLE);
		tv_maycast.setVisibility(View.GONE);
		// productStatus must be non-null. Finished and repaying products show the final payment
		// date instead of a countdown, and "满标" is relabelled "抢光了".
		if(info.productStatus.equals("已结束")){
			tv_finalpayment.setVisibility(View.VISIBLE);
			tv_finalpayment_value.setVisibility(View.VISIBLE);
			tv_time.setVisibility(View.GONE);
			if(CMByteToString.isNotNull(info.FinalRepDate)){
				tv_finalpayment_value.setText(CMByteToString.formatStringT(info.FinalRepDate));
			}
			
			
		}else if(info.productStatus.equals("满标")){
			tv_finalpayment.setVisibility(View.GONE);
			tv_finalpayment_value.setVisibility(View.GONE);
			tv_time.setVisibility(View.VISIBLE);
			productStatus.setText("抢光了");
		}else if(info.productStatus.equals("还款中")){
			tv_finalpayment.setVisibility(View.VISIBLE);
			tv_finalpayment_value.setVisibility(View.VISIBLE);
			tv_time.setVisibility(View.GONE);
			if(CMByteToString.isNotNull(info.FinalRepDate)){
				tv_finalpayment_value.setText(CMByteToString.formatStringT(info.FinalRepDate));
			}
		}else{
			tv_finalpayment.setVisibility(View.GONE);
			tv_finalpayment_value.setVisibility(View.GONE);
			tv_time.setVisibility(View.VISIBLE);
		}
		// The borrower rows are shown only for "散标投资" products.
		if(info.productType.equals("散标投资")){
			borrowInfoLayout.setVisibility(View.VISIBLE);
		}else{
			borrowInfoLayout.setVisibility(View.GONE);
		}
		String status=info.productStatus;
		String serverString=serverTime;
		// With no server time stored yet, the countdown is measured from the phone's clock.
		if(!CMByteToString.isNotNull(serverString)){
			serverString=CMByteToString.getSysTime();
		}
		// Cancelling here, before any branch, keeps refreshes from onFinish from stacking timers.
		if(timer!=null){
			timer.cancel();
		}
		if(status.equals("未开始")){
			String startTime=CMByteToString.formatStringTime(info.startTime);
			// The gap between now and the start time, in milliseconds, becomes the countdown
			// length.
			long remainTime = CMByteToString.getBetweenLong(serverString, startTime);
			// A timer held in this field is cancelled when it is replaced and when the screen goes.
			timer = new CountDownTimer(remainTime, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					// Fires about once a second and rewrites the remaining time.
					tv_time.setText(CMByteToString.getShowTime(millisUntilFinished));
				}
				
				@Override
				public void onFinish() {
		                    // When the countdown ends, both requests are repeated; the new code
		                    // leads through handleMsg back into updateUI with the product's new
		                    // status.
		                    CMProduct.getInstance(mContext).getProductFitedMe(CMCalculatorResultActivity.this);
		                    CMProduct.getInstance(mContext).getServerTime(CMCalculatorResultActivity.this);
				}
			};
			timer.start();
			
		}else if(status.equals("投标中")){
			
			productStatus.setVisibility(View.GONE);
			tv_maycast.setVisibility(View.VISIBLE);
			// Reassigned on each refresh, and it reads the productInfo field, so it opens the most
			// recently loaded product.
			tv_maycast.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(productInfo!=null){
						//友盟统计
						Bundle bundle = new Bundle();
						bundle.putString("productType", productInfo.productType);
						bundle.putString("productCode", productInfo.productCode);
						bundle.putString("activity", CMCalculatorResultActivity.class.getName());
						
						Map<String, String> map = new HashMap<String, String>();
						map.put("type", "计算结果页面进入详情");
						// Sends a MobclickAgent analytics event before the detail screen is
						// opened.
						MobclickAgent.onEvent(mContext, "intodetails", map);
						
						Intent intent=new Intent(mContext,CMCompetitiveProDetailsActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					}

				}
			});
			String endTime=CMByteToString.formatStringTime(info.endTime);
			// While bidding is open, the countdown runs to the end time instead of the start time.
			long remainTime = CMByteToString.getBetweenLong(serverString, endTime);
			
			timer = new CountDownTimer(remainTime, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					tv_time.setText(CMByteToString.getShowTime(millisUntilFinished));
				}
				
				@Override
				public void onFinish() {	
		                    CMProduct.getInstance(mContext).getProductFitedMe(CMCalculatorResultActivity.this);
		                    CMProduct.getInstance(mContext).getServerTime(CMCalculatorResultActivity.this);
				}
			};
			timer.start();
			
		}else{
			// For any status other than "未开始" and "投标中", the time view ends up hidden here, even
			// after the "满标" branch above made it visible.
			tv_time.setVisibility(View.GONE);
		}
	}


	/**
	 * All four views share the single onClick below, which picks the action by view id.
	 */
	private void setListen() {
		tv_result_chongzhi.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		tv_start_switch.setOnClickListener(this);
		ll_item.setOnClickListener(this);//最后一个选项
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.tv_result_chongzhi:
			// A logged-in user gets a web view of the recharge URL from CMUser, and anyone else is
			// sent to the login screen.
			if(CMIsLogin.isLogin(mContext)){
				Intent intent = new Intent();		
				Bundle bundle = new Bundle();
				bundle.putString("activity", "CMHomeActivity");
				bundle.putString("url", CMUser.getInstance(mContext).getChongzhiUrl());			
				intent.putExtras(bundle);
				intent.setClass(mContext, CMShowWebViewActivity.class);
				startActivity(intent);
			}else{
				startActivity(new Intent(mContext,CMLogonActivity.class));
			}
			
			break;
		case R.id.tv_start_switch:
			// The list and its container are hidden or shown together, and the label names the
			// next action.
			if(lv_monthly_income.getVisibility()==View.VISIBLE){
				lv_monthly_income.setVisibility(View.GONE);
				ll_monthly_income.setVisibility(View.GONE);
				tv_start_switch.setText("展开∨");
			}else{
				lv_monthly_income.setVisibility(View.VISIBLE);
				ll_monthly_income.setVisibility(View.VISIBLE);
				tv_start_switch.setText("收起∧");
			}
			break;
		case R.id.ll_item:
			// Does the same as the invest link in updateUI and does nothing before a product has
			// loaded.
			if(productInfo!=null){
				//友盟统计
				Bundle bundle = new Bundle();
				bundle.putString("productType", productInfo.productType);
				bundle.putString("productCode", productInfo.productCode);
				bundle.putString("activity", CMCalculatorResultActivity.class.getName());
				
				Map<String, String> map = new HashMap<String, String>();
				map.put("type", "计算结果页面进入详情");
				MobclickAgent.onEvent(mContext, "intodetails", map);
				
				Intent intent=new Intent(mContext,CMCompetitiveProDetailsActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Cancelling stops a pending onFinish from sending network requests after the screen is
		// left.
		if(timer!=null){
			timer.cancel();
		}
		finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Also covers exits that do not pass through onBackPressed.
		if(timer!=null){
			timer.cancel();
		}
	}
	private void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }
	/*
	 * 将数字四舍五入到指定的小数位数
	 * numberIn:要四舍五入的数字
	 * digit：需要保留小数点后带几位
	 * 
	 */
	public double make45number(double numberIn,int digit){

	    // valueOf works from the double's shortest decimal text, then rounds HALF_UP, for example
	    // 2.345 with digit 2 gives 2.35.
	    BigDecimal bd = BigDecimal.valueOf(numberIn);
	    numberIn = bd.setScale(digit,BigDecimal.ROUND_HALF_UP).doubleValue();
	    return numberIn;

	}
	@Override
	public void handleMsg(Message msg) {
		// Each code is matched to the payload type it carries: 10 for product detail, 123 for
		// server time, 19 for the product code.
		switch (msg.what) {
		case 10://用fitedme的产品编号来取数据
			//当服务器返回结果刷新界面
			CMProductInfoDetailBean info=(CMProductInfoDetailBean) msg.obj;
			if(CMByteToString.isNotNull(info)){
				if(CMByteToString.isNotNull(info.data)){
					if(CMByteToString.isNotNull(info.data.productInfoDetail)){
						// The latest detail replaces both list and productInfo before the card is
						// redrawn.
						list=new ArrayList<CMProductInfoDetailBean.Data.ProductInfoDetail>();
						list.add(info.data.productInfoDetail);
						productInfo=info.data.productInfoDetail;
						updateUI(info.data.productInfoDetail);
					}
				}
			}
			// The progress dialog is closed when the detail (10) arrives, whether or not it held a
			// product, or in 19 when no detail is asked for.
			if((proDialog!=null)&&proDialog.isShowing()){
				proDialog.dismiss();
				proDialog=null;
			}
			break;
		case 123:
			CMGetServerTimeInfo cmsi=(CMGetServerTimeInfo) msg.obj;
			if(CMByteToString.isNotNull(cmsi)){
				if(CMByteToString.isNotNull(cmsi.data)){
					// The stored time is used by the next updateUI; it does not reset a countdown
					// that is already running.
					serverTime = CMByteToString.formatStringTime(cmsi.data);
				}
			}
			break;
		case 19://获取产品编号
			CMGetFitedMeBean cmGetFitedMebean=(CMGetFitedMeBean) msg.obj;
			if(CMByteToString.isNotNull(cmGetFitedMebean)){
				if(CMByteToString.isNotNull(cmGetFitedMebean.state)){
					// Only state "1" with a non-null product code leads to a detail request, whose
					// reply arrives as code 10.
					if(cmGetFitedMebean.state.equals("1")){
						if(CMByteToString.isNotNull(cmGetFitedMebean.data)){
							if(CMByteToString.isNotNull(cmGetFitedMebean.data.productCode)){
								fitedmeCode=cmGetFitedMebean.data.productCode;
								CMProduct.getInstance(mContext).getProductInfos(this, fitedmeCode);
							}
						}
					}
				}
			}
			// Without a product code no detail (10) follows to close the progress dialog.
			if(fitedmeCode==null && (proDialog!=null) && proDialog.isShowing()){
				proDialog.dismiss();
				proDialog=null;
			}
			break;
		
		}
	}
}
