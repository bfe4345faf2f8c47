/*
 * Shows the signed-in user's bank cards by chaining server calls whose replies all come back
 * through handleMsg. onResume shows a one-time guide image, or checks login and network and calls
 * getData. getData opens a progress dialog and asks for security info. If the reply shows
 * real-name verification, the card list is requested; a non-empty list then triggers a request for
 * the default card. Deleting a card (and the reply keyed 111) restarts the chain from getData. The
 * label of tv_add_bank doubles as state, telling the add button whether to open verification or
 * the add-card screen.
 */
package com.talreza.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talreza.R;
import com.talreza.adapter.CMMyBankCardAdapter;
import com.talreza.bean.CMAddBankCardResultInfo;
import com.talreza.bean.CMMyBankCardListInfo;
import com.talreza.bean.CMMyBankCardListInfo.Data.BankCardList;
import com.talreza.bean.CMSecurityInfo;
import com.talreza.cmm.CMUser;
import com.talreza.dialog.CMShowProgressDialog;
import com.talreza.inface.IDialogCallBack;
import com.talreza.inface.INegativeBtnCallBack;
import com.talreza.inface.IPositiveBtnCallBack;
import com.talreza.network.IhandleMessge;
import com.talreza.util.CMByteToString;
import com.talreza.util.CMIsLogin;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CMMyBankCardActivity extends CMBaseActivity implements View.OnClickListener,IhandleMessge,IDialogCallBack {
	private Context mContext;
	/** 网络请求Dialog */
	private CMShowProgressDialog proDialog;
	/** 控件 */
	private LinearLayout ll_bank, ll_add_bank, ll_tips, ll_default_bank,
			ll_other;
	private ImageView iv_add_bank, iv_backmy, iv_morenbank_logo,
			iv_guide_mybank; // 添加银行卡和返回键
	private RelativeLayout rl_mybankcand,navigation_layout;
	private TextView tv_mybankcard_reload, tv_bank_delete, tv_bank_name,
			tv_bank_tailnum_value, tv_tips_add, tv_tips_no, tv_add_bank;
	private ListView lv_bank;
	/**
	 * list_allbank holds the last full card list and drives the five-card limit; list_defaultbank
	 * holds the last default-card reply and supplies the delete target.
	 */
	private List<BankCardList> list_allbank, list_defaultbank;
	private CMMyBankCardAdapter bankAdapter;
	/**
	 * Lets a signed-out user be sent to the login screen once. If they come back still signed out,
	 * the screen closes instead of looping back to login.
	 */
	private boolean firstLog=true;
	/**
	 * Set in onCreate and handed out by getInstance and getCurrentInstance, so those return null
	 * until an instance has been created.
	 */
	private static CMMyBankCardActivity myBankCardActivity;
	public static CMBaseActivity getInstance() {
		return getCurrentInstance();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		myBankCardActivity=this;
		setContentView(R.layout.activity_mybankcard);
		CMApp.getInstance().addActivity(this);
		findView();
		setListen();
	}

	@SuppressLint("CommitPrefEdits")
	@Override
	protected void onResume() {
		super.onResume();
		// 首次进入时显示引导页面
		SharedPreferences sp_first_mybank=mContext.getSharedPreferences("isfirstmybank", Context.MODE_PRIVATE);
		boolean isFirstmybank=sp_first_mybank.getBoolean("firstmybank", true);
		if (isFirstmybank) {
			sp_first_mybank.edit().putBoolean("firstmybank", false).commit();
			iv_guide_mybank.setVisibility(View.VISIBLE);
			navigation_layout.setVisibility(View.GONE);
			ll_bank.setVisibility(View.GONE);
			sp_first_mybank.edit().putBoolean("firstmybank",false).commit();
		}else {
			// 要求用户登录
			if (CMIsLogin.isLogin(mContext)) {
				if (getDeviceNetwork()) {
					rl_mybankcand.setVisibility(View.GONE);
					ll_bank.setVisibility(View.VISIBLE);
					getData();
				} else {
					rl_mybankcand.setVisibility(View.VISIBLE);
					ll_bank.setVisibility(View.GONE);
				}
			}else {
				// Example: first resume while signed out sets firstLog false and opens login. When
				// that screen returns, onResume runs again, and if the user is still signed out,
				// onBackPressed closes this screen.
				if (firstLog) {
					startActivity(new Intent(mContext, CMLogonActivity.class));
					firstLog=false;
				}else {
					onBackPressed();
				}
			}
			iv_guide_mybank.setVisibility(View.GONE);
			navigation_layout.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Only starts the chain. The result arrives later in handleMsg under key 115, and proDialog is
	 * kept so a handler case can dismiss it.
	 */
	private void getData() {
		proDialog = showMyProDialog();
		CMUser.getInstance(mContext).getSecurityInfo(this);
	}

	// 强制加载控件
	private void findView() {
		iv_morenbank_logo = (ImageView) findViewById(R.id.iv_morenbank_logo);
		tv_mybankcard_reload = (TextView) findViewById(R.id.tv_mybankcard_reload);
		rl_mybankcand = (RelativeLayout) findViewById(R.id.rl_mybankcand);
		iv_backmy = (ImageView) findViewById(R.id.iv_backmy);
		lv_bank = (ListView) findViewById(R.id.lv_bank);
		iv_add_bank = (ImageView) findViewById(R.id.iv_add_bank);
		tv_bank_delete = (TextView) findViewById(R.id.tv_bank_delete);
		tv_bank_name = (TextView) findViewById(R.id.tv_bank_name);
		tv_bank_tailnum_value = (TextView) findViewById(R.id.tv_bank_tailnum_value);
		ll_bank = (LinearLayout) getViewById(R.id.ll_bank);
		ll_tips = (LinearLayout) getViewById(R.id.ll_tips);
		ll_add_bank = (LinearLayout) getViewById(R.id.ll_add_bank);
		tv_add_bank = (TextView) getViewById(R.id.tv_add_bank);
		tv_tips_add = (TextView) getViewById(R.id.tv_tips_add);
		tv_tips_no = (TextView) getViewById(R.id.tv_tips_no);
		ll_default_bank = (LinearLayout) getViewById(R.id.ll_default_bank);
		navigation_layout=(RelativeLayout) getViewById(R.id.navigation_layout);//获取导航栏
		iv_guide_mybank=(ImageView) getViewById(R.id.iv_guide_mybank);//获取引导图
		ll_other = (LinearLayout) findViewById(R.id.ll_other);
	}

	// 控件加载监听
	private void setListen() {
		tv_mybankcard_reload.setOnClickListener(this);
		iv_backmy.setOnClickListener(this);
		iv_add_bank.setOnClickListener(this);
		tv_bank_delete.setOnClickListener(this);
		ll_add_bank.setOnClickListener(this);
		iv_guide_mybank.setOnClickListener(this);
	}

	// 控件监听事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the guide image repeats the login and network checks that onResume skipped on
		// the first visit, then hides the guide and restores the navigation bar.
		case R.id.iv_guide_mybank:
			// 要求用户登录
			if (CMIsLogin.isLogin(mContext)) {
				if (getDeviceNetwork()) {
					getData();
					ll_bank.setVisibility(View.VISIBLE);
					rl_mybankcand.setVisibility(View.GONE);
				} else {
					ll_bank.setVisibility(View.GONE);
					rl_mybankcand.setVisibility(View.VISIBLE);
				}
			} else {
				if (firstLog) {
					startActivity(new Intent(mContext, CMLogonActivity.class));
					firstLog=false;
				}else {
					onBackPressed();
				}
			}
			iv_guide_mybank.setVisibility(View.GONE);
			navigation_layout.setVisibility(View.VISIBLE);
			break;
			
		// 添加银行卡按钮
		case R.id.ll_add_bank:
			// Branches on the label text that handleMsg wrote (verification prompt versus add-card
			// prompt). Changing those strings in one place without the other makes the tap do
			// nothing.
			if (tv_add_bank.getText().toString().equals("实名认证")) {
				startActivity(new Intent(mContext,
						CMRealNameAuthenticationActivity.class));
			} else if (tv_add_bank.getText().toString().equals("添加银行卡")) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("type", "无银行卡时添加银行卡按钮");
				MobclickAgent.onEvent(mContext, "mybankcard", map);
				startActivity(new Intent(mContext, CMAddBankCardActivity.class));
			}
			break;
		case R.id.iv_backmy:
			onBackPressed();
			break;
		case R.id.iv_add_bank:
			// 最多只能添加5张银行卡
			if (list_allbank != null && list_allbank.size() > 4) {
				showToast("最多可添加5张银行卡", 1000);
			} else {
				Map<String, String> map = new HashMap<String, String>();
				map.put("type", "有银行卡时添加银行卡按钮");
				MobclickAgent.onEvent(mContext, "mybankcard", map);
				startActivity(new Intent(mContext, CMAddBankCardActivity.class));
			}
			break;
		case R.id.tv_bank_delete:
			CMByteToString.showDialog(mContext, "确定删除？", "确定", "取消",
					true, true, new IPositiveBtnCallBack() {

						@Override
						public void Positive(DialogInterface dialog) {
							
							// The delete target comes from the default-card reply. If that list
							// has several entries, the loop leaves the last one's Uid and CardID;
							// if the list is null, both stay empty.
							String uid = "";
							String cardid = "";
							if (list_defaultbank != null) {
								for (BankCardList bank : list_defaultbank) {
									uid = bank.Uid;
									cardid = bank.CardID;
								}
							}
							String token = CMIsLogin.getToken(mContext);
							// Parameters are joined into one slash-separated path in the order
							// uid, card id, token, e.g. "u1/c9/tok".
							String params = uid + "/" + cardid + "/" + token;
							CMUser.getInstance(mContext).deleteBankCard(
									CMMyBankCardActivity.this, params);
						}
					}, new INegativeBtnCallBack() {

						@Override
						public void Negative(DialogInterface dialog) {
							dialog.dismiss();
						}
					});
			break;
		case R.id.tv_mybankcard_reload:
			// With no network, the tap does nothing and the reload panel stays visible.
			if (getDeviceNetwork()) {
				rl_mybankcand.setVisibility(View.GONE);
				getData();
			}
			break;
		}
	}
	@Override
	public void onBackPressed() {
		// finish is called after the default back handling, so this screen is closed either way.
		super.onBackPressed();
		finish();		
	}
	/**
	 * Cases are keyed on msg.what. Each case dismisses the progress dialog, if one is showing, and
	 * clears it; 110 and 111 then open a new one for the reload.
	 */
	@Override
	public void handleMsg(Message msg) {
		switch (msg.what) {
		//获取安全信息回调
		case 115:
			// Each nested check guards the next field access. If any part is missing, nothing is
			// shown or requested and only the dialog is dismissed.
			CMSecurityInfo info = (CMSecurityInfo) msg.obj;
			if (CMByteToString.isNotNull(info)) {
				if (CMByteToString.isNotNull(info.data)) {
					if (CMByteToString.isNotNull(info.data.NameSecurity)) {
						// Only the exact value "1" counts as verified and leads to the card-list
						// request, answered under 105. Any other value switches the tips panel to
						// the verification prompt.
						if (info.data.NameSecurity.isSecurity.equals("1")) {
							CMUser.getInstance(mContext).getBankCardList(this);
						}else {
							//显示实名认证
							ll_tips.setVisibility(View.VISIBLE);
							ll_bank.setVisibility(View.GONE);
							iv_add_bank.setVisibility(View.GONE);
							tv_tips_no.setText("为了不影响您今后的提现");
							tv_tips_add.setText("请先进行实名认证");
							tv_add_bank.setText("实名认证");
						}
					}
				}
			}
			if (proDialog != null && proDialog.isShowing()) {
				proDialog.dismiss();
				proDialog = null;
			}
			break;
		// 银行卡操作回调，重新加载数据
		case 110:
			CMAddBankCardResultInfo deleteResult = (CMAddBankCardResultInfo) msg.obj;
			if (proDialog != null && proDialog.isShowing()) {
				proDialog.dismiss();
				proDialog = null;
			}
			// After a delete, the whole chain reruns from the security check, so both lists and
			// the default card are refreshed.
			getData();
			break;
		// 获取所有银行卡
		case 105:
			CMMyBankCardListInfo bankInfo = (CMMyBankCardListInfo) msg.obj;
			
			if (CMByteToString.isNotNull(bankInfo)
					&& CMByteToString.isNotNull(bankInfo.data)
					&& CMByteToString.isNotNull(bankInfo.data.bankCardList)) {
				list_allbank = bankInfo.data.bankCardList;
				if (list_allbank != null && list_allbank.size() > 0) {
					// The default-card request (answered under 109) is only sent when at least one
					// card exists. An empty list leaves list_defaultbank and the default-card
					// views as they were.
					CMUser.getInstance(mContext).getDefaultBankCard(this);
					// 显示有无银行卡界面
					ll_tips.setVisibility(View.GONE);
					ll_bank.setVisibility(View.VISIBLE);
					iv_add_bank.setVisibility(View.VISIBLE);
					List<BankCardList> list_other_bank = new ArrayList<BankCardList>();
					// The list view shows only non-default cards. Example: 3 cards with one marked
					// default gives a 2-item adapter, and the default card appears in its own
					// panel.
					for (BankCardList bankcardlist : list_allbank) {
						if (!bankcardlist.Status.equals("默认")) {
							list_other_bank.add(bankcardlist);
						}
					}
					// 判断其他银行卡列表是否为空，如果为空则将其他银行卡界面隐藏，否则展现
					if (list_other_bank.size() <= 0) {
						ll_other.setVisibility(View.GONE);
					}else {
						ll_other.setVisibility(View.VISIBLE);
					}
					bankAdapter = new CMMyBankCardAdapter(mContext,
							list_other_bank);
					lv_bank.setAdapter(bankAdapter);
				} else if (list_allbank != null && list_allbank.size() == 0) {
					// 显示无银行卡界面
					ll_tips.setVisibility(View.VISIBLE);
					ll_bank.setVisibility(View.GONE);
					iv_add_bank.setVisibility(View.GONE);
					tv_tips_no.setText("您还没有银行卡");
					tv_tips_add.setText("请添加银行卡");
					tv_add_bank.setText("添加银行卡");
				}
			}else {
				// 显示无银行卡界面
				ll_tips.setVisibility(View.VISIBLE);
				ll_bank.setVisibility(View.GONE);
				iv_add_bank.setVisibility(View.GONE);
				tv_tips_no.setText("您还没有银行卡");
				tv_tips_add.setText("请添加银行卡");
				tv_add_bank.setText("添加银行卡");
			}
			if (proDialog != null && proDialog.isShowing()) {
				proDialog.dismiss();
				proDialog = null;
			}
			break;
		// 获取默认银行卡
		case 109:
			bankInfo = (CMMyBankCardListInfo) msg.obj;
			if (CMByteToString.isNotNull(bankInfo)
					&& CMByteToString.isNotNull(bankInfo.data)
					&& CMByteToString.isNotNull(bankInfo.data.bankCardList)) {
				list_defaultbank = bankInfo.data.bankCardList;
				if (list_defaultbank != null && list_defaultbank.size() > 0) {
					ll_default_bank.setVisibility(View.VISIBLE);
					// The views are overwritten on each pass, so with several entries the last one
					// is what stays displayed.
					for (BankCardList bankcard : list_defaultbank) {
						Log.e("", "bankcard  --" + bankcard.CardLogo);
						CMApp.getInstance().imageloader.displayImage(
								bankcard.CardLogo, iv_morenbank_logo);
						tv_bank_name.setText(bankcard.bankName);
						tv_bank_tailnum_value.setText(bankcard.CardNumber);
					}
				}else {
					ll_default_bank.setVisibility(View.GONE);
					tv_bank_name.setText("-");
					tv_bank_tailnum_value.setText("-");
				}
			}else {
				tv_bank_name.setText("-");
				tv_bank_tailnum_value.setText("-");
			}
			if (proDialog != null && proDialog.isShowing()) {
				proDialog.dismiss();
				proDialog = null;
			}
			break;
		// 银行卡操作回调，重新加载数据
		case 111:
			CMAddBankCardResultInfo setDefaultResult = (CMAddBankCardResultInfo) msg.obj;
			if (proDialog != null && proDialog.isShowing()) {
				proDialog.dismiss();
				proDialog = null;
			}
			// Reloads the full chain, the same as after a delete, so the default panel and list
			// reflect the change.
			getData();
			break;

		default:
			break;
		}
	}

	public static CMMyBankCardActivity getCurrentInstance() {
		return myBankCardActivity;
	}
	@Override
	public void finishThis() {
	}

	@Override
	public void reload() {
		// Reload requests rerun the same security-then-cards chain as onResume.
		getData();
	}

}
