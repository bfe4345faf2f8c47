/*
 * Runs the withdrawal screen. Each resume requests the bank card list, the pay-password security
 * status and the account balance through CMUser, passing this activity as the receiver, and
 * handleMsg handles each result by its msg.what code (105, 115, 101). Typing an amount or picking
 * a card requests the fee (128), and submitting sends the withdrawal (129) once the local checks
 * pass. The callbacks fill the shared fields uid, bankCardId, available_money and list, which the
 * fee requests and the submit checks then read. All requests share one progress dialog, and the
 * first response that finds it showing dismisses it.
 */
package com.talreza.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.talreza.R;
import com.talreza.bean.CMAddBankCardResultInfo;
import com.talreza.bean.CMChangePasswordBean;
import com.talreza.bean.CMMyBankCardListInfo;
import com.talreza.bean.CMMyBankCardListInfo.Data.BankCardList;
import com.talreza.bean.CMSecurityInfo;
import com.talreza.bean.CMUserAccountInfo;
import com.talreza.cmm.CMUser;
import com.talreza.dialog.CMShowProgressDialog;
import com.talreza.inface.IDialogCallBack;
import com.talreza.network.IhandleMessge;
import com.talreza.util.CMByteToString;
import com.talreza.util.CMIsLogin;
import com.talreza.util.CMMD5Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens for its own taps, receives request results through handleMsg, and answers dialog
 * callbacks through reload and finishThis.
 */
public class CMMentionNowActivity extends CMBaseActivity implements
		OnClickListener, IhandleMessge, IDialogCallBack {
	private Spinner sp_bankcard;
	private TextView tv_forgetpsw, tv_mentionnow_chongzhi, tv_setpaidpwd,
			tv_available, tv_service, tv_addbank;
	private ImageView iv_backmy;
	private LinearLayout ll_submit, ll_pwd;
	private EditText editText, ed_pwd;
	private Context mContext;
	/**
	 * uid and bankCardId are overwritten from the selected card. available_money is the balance
	 * string from code 101 and stays null until that response arrives, so until then the checks
	 * treat the balance as 0.
	 */
	private String uid, token, bankCardId, available_money;
	private CheckBox checkBox;
	/**
	 * Null means no progress dialog is showing. Every handler that dismisses it also sets it back
	 * to null, so the next request can create a new one.
	 */
	private CMShowProgressDialog proDialog;
	private TextView tv_charges;
	/**
	 * Bank cards with the default card moved to the front, indexed by spinner position. It is null
	 * until a non-empty card list arrives.
	 */
	private List<BankCardList> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		CMApp.getInstance().addActivity(this);
		setContentView(R.layout.activity_mentionnow);
		findView();
		setListen();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetching on every resume refreshes the cards, the password status and the balance
		// after returning from the add-card, set-password or forget-password screens.
		getData();
	}

	private void getData() {
		uid = CMIsLogin.getUid(mContext);
		token = CMIsLogin.getToken(mContext);
		// Only one dialog is created for the three requests, and whichever response arrives first
		// dismisses it.
		if (proDialog == null) {
			proDialog = showMyProDialog();
		}
		CMUser.getInstance(mContext).getBankCardList(this);
		CMUser.getInstance(mContext).getSecurityInfo(this);
		CMUser.getInstance(mContext).getAccountInfo(this);
	}

	private void findView() {
		tv_forgetpsw = (TextView) findViewById(R.id.tv_forgetpsw);
		tv_mentionnow_chongzhi = (TextView) findViewById(R.id.tv_mentionnow_chongzhi);
		iv_backmy = (ImageView) findViewById(R.id.iv_backmy);
		sp_bankcard = (Spinner) findViewById(R.id.sp_bankcard);
		ll_submit = (LinearLayout) findViewById(R.id.ll_submit);
		editText = (EditText) findViewById(R.id.editText);
		ed_pwd = (EditText) findViewById(R.id.ed_pwd);
		tv_setpaidpwd = (TextView) findViewById(R.id.tv_setpaidpwd);
		ll_pwd = (LinearLayout) findViewById(R.id.ll_pwd);
		tv_available = (TextView) getViewById(R.id.tv_available);
		tv_service = (TextView) getViewById(R.id.tv_service);
		tv_addbank = (TextView) getViewById(R.id.tv_addbank);
		tv_charges = (TextView) getViewById(R.id.tv_charges);
		checkBox = (CheckBox) getViewById(R.id.checkBox);
	}

	private void setListen() {
		tv_forgetpsw.setOnClickListener(this);
		tv_mentionnow_chongzhi.setOnClickListener(this);
		iv_backmy.setOnClickListener(this);
		ll_submit.setOnClickListener(this);
		editText.addTextChangedListener(new ed_textchange());
		sp_bankcard
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						if (list != null && list.size() > 0) {
							// The selected card's Uid replaces the uid read from login storage,
							// and every later request uses it.
							uid = list.get(position).Uid;
							bankCardId = list.get(position).CardID;
							String amount = editText.getText().toString()
									.trim();
							// A fee is only requested when an amount is already typed. An empty
							// field leaves the fee text unchanged here.
							if ((!amount.trim().equals(""))) {
								String params = uid + "/" + token + "/"
										+ bankCardId + "/" + amount;
								CMUser.getInstance(mContext)
										.mentionNowCharges(
												CMMentionNowActivity.this,
												params);
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		tv_setpaidpwd.setOnClickListener(this);
		tv_service.setOnClickListener(this);
		tv_addbank.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_submit:
			String token = CMIsLogin.getToken(mContext);
			String amount = editText.getText().toString().trim();
			// The checks run in a fixed order and stop at the first failure: empty amount,
			// minimum, balance, 200000 cap, no card, empty password, password format, agreement
			// box.
			if (!CMByteToString.isNotNull(amount)) {
				CMByteToString.showDialog(mContext, "请输入提现金额", "确定");
				break;
			}
			double mention_amount_d = 0;
			if (CMByteToString.isNotNull(amount)) {
				// 只输入了小数点时按0元算
				mention_amount_d = amount.equals(".") ? 0 : Double.parseDouble(amount);
				// "0.001" parses to 0.001, which is below 0.01 and is rejected. A lone "." also
				// fails here because it counts as 0.
				if (mention_amount_d < 0.01) {
					CMByteToString.showDialog(mContext, "提现金额最低0.01元，最高20万元", "确定");
					break;
				}
			}
			double available_money_d = 0;
			// If the balance has not arrived yet, available_money_d stays 0, so any valid amount
			// fails the next check.
			if (CMByteToString.isNotNull(available_money)) {
				available_money_d = Double.parseDouble(available_money);
			}
			// The balance check comes before the cap, so 250000 against a balance of 100000
			// reports insufficient balance and never reaches the 200000 message.
			if (mention_amount_d > available_money_d) {
				CMByteToString.showDialog(mContext, "可用余额不足", "确定");
				editText.setText("");
				break;
			}
			if (mention_amount_d > 200000) {
				CMByteToString.showDialog(mContext, "单笔金额最高20万", "确定");
				editText.setText("");
				break;
			}
			// The spinner is only GONE when code 105 found no cards, so this visibility stands in
			// for "no bank card".
			if (sp_bankcard.getVisibility() == View.GONE) {
				CMByteToString.showDialog(mContext, "请先添加银行卡", "确定");
				break;
			}
			String psw = ed_pwd.getText().toString().trim();
			if (!CMByteToString.isNotNull(psw)) {
				CMByteToString.showDialog(mContext, "请输入交易密码", "确定");
				break;
			}
			// Accepts 6 to 20 characters that are not whitespace; the value was already trimmed
			// above.
			if (!psw.matches("\\S{6,20}")) {
				CMByteToString.showDialog(mContext, "请输入6-20位数字、字母、符号的密码", "确定");
				break;
			}
			if (!checkBox.isChecked()) {
				CMByteToString.showDialog(mContext, "请先同意《示例钱包提现服务协议》", "确定");
				break;
			}
			final Map<String, String> map = new HashMap<String, String>();
			map.put("type", "提现页面提交按钮");
			MobclickAgent.onEvent(mContext, "mentionpage", map);
			String platform = "android";
			// Builds uid/token/bankCardId/amount/MD5(password)/android. The token is the fresh
			// local read, not the field, and spaces are stripped from the amount and the password
			// before hashing.
			String params = uid + "/" + token + "/" + bankCardId + "/"
					+ amount.replace(" ", "") + "/"
					+ CMMD5Utils.getMD5(psw.replace(" ", "")) + "/"
					+ platform.replace(" ", "");
			if (proDialog == null) {
				proDialog = CMByteToString.showProDialog(mContext);
			}
			CMUser.getInstance(mContext).mentionNow(this, params);
			break;
		case R.id.iv_backmy:
			onBackPressed();
			break;
		case R.id.tv_mentionnow_chongzhi:
			// A logged-out user is sent to the login screen instead of the top-up page.
			if (CMIsLogin.isLogin(mContext)) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("activity", "CMHomeActivity");
				bundle.putString("url",
						CMUser.getInstance(mContext).getChongzhiUrl());
				intent.putExtras(bundle);
				intent.setClass(mContext, CMShowWebViewActivity.class);
				startActivity(intent);
			} else {
				startActivity(new Intent(mContext, CMLogonActivity.class));
			}
			break;
		case R.id.tv_addbank:
			final Map<String, String> addbank_map = new HashMap<String, String>();
			addbank_map.put("type", "提现页面无银行卡时添加银行卡按钮");
			MobclickAgent.onEvent(mContext, "mentionpage", addbank_map);
			startActivity(new Intent(mContext, CMAddBankCardActivity.class));
			break;
		case R.id.tv_setpaidpwd:
			startActivity(new Intent(mContext, CMSetDealPasswordActivity.class));
			break;
		case R.id.tv_forgetpsw:
			// A logged-out user's tap does nothing.
			if (CMIsLogin.isLogin(mContext)) {
				final Map<String, String> fmap = new HashMap<String, String>();
				fmap.put("type", "提现页面忘记密码按钮");
				MobclickAgent.onEvent(mContext, "mentionpage", fmap);
				Intent intent = new Intent();
				intent.setClass(mContext, CMForgetDealPassActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.tv_service:
			// Opens the withdrawal rules page in the web view and passes this class name as the
			// "activity" extra.
			Intent intent = new Intent(mContext, CMShowWebViewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("activity", CMMentionNowActivity.class.getName());
			bundle.putString("url", "http://m.walletapp.example/h/txgz");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// finish is called after super.onBackPressed, so this screen is always closed, also when
		// the submit result or a dialog callback calls onBackPressed.
		super.onBackPressed();
		finish();
	}

	@Override
	public void handleMsg(Message msg) {
		switch (msg.what) {
		// 请求银行卡信息成功
		case 105:
			// Rebuilds list so the card whose Status is "默认" comes first. For A, B(默认), C the list
			// becomes B, A, C. If several cards are default, the last one ends up first.
			CMMyBankCardListInfo bankInfo = (CMMyBankCardListInfo) msg.obj;
			if (CMByteToString.isNotNull(bankInfo) && bankInfo.data != null
					&& bankInfo.data.bankCardList != null) {
				List<BankCardList> list_bank = bankInfo.data.bankCardList;
				if (list_bank.size() > 0) {
					list = new ArrayList<CMMyBankCardListInfo.Data.BankCardList>();
					for (int i = 0; i < list_bank.size(); i++) {
						if (list_bank.get(i).Status.equals("默认")) {
							list.add(0, list_bank.get(i));
						} else {
							list.add(list_bank.get(i));
						}
					}
					// Setting the adapter selects position 0 and fires onItemSelected, which fills
					// uid and bankCardId from the default card.
					sp_bankcard.setAdapter(new SpinnerAdapter(mContext,
							R.layout.personalinfo_spinner_item, list));
					tv_addbank.setVisibility(View.GONE);
					sp_bankcard.setVisibility(View.VISIBLE);
				} else {
					tv_addbank.setVisibility(View.VISIBLE);
					sp_bankcard.setVisibility(View.GONE);
				}
			} else {
				tv_addbank.setVisibility(View.VISIBLE);
				sp_bankcard.setVisibility(View.GONE);
			}
			if (proDialog != null && proDialog.isShowing()) {
				proDialog.dismiss();
				proDialog = null;
			}
			break;

		// 请求安全信息成功
		case 115:
			CMSecurityInfo info = (CMSecurityInfo) msg.obj;
			if (CMByteToString.isNotNull(info)
					&& CMByteToString.isNotNull(info.data)
					&& CMByteToString.isNotNull(info.data.PayPwdSecurity)) {
				String isSecurity = info.data.PayPwdSecurity.isSecurity;
				// "1" shows the password row; "0" shows the set-password link instead. Any other
				// value leaves both views as the layout defines them.
				if (isSecurity.equals("1")) {
					tv_setpaidpwd.setVisibility(View.GONE);
					ll_pwd.setVisibility(View.VISIBLE);
				} else if (isSecurity.equals("0")) {
					ll_pwd.setVisibility(View.GONE);
					tv_setpaidpwd.setVisibility(View.VISIBLE);
				}
			}
			if (proDialog != null && proDialog.isShowing()) {
				proDialog.dismiss();
				proDialog = null;
			}
			break;
		// 查询用户余额成功
		case 101:
			// 隐私模式只把显示的余额换成**,可用余额照样记下供提现金额检查
			CMUserAccountInfo userAccountInfo = (CMUserAccountInfo) msg.obj;
			if (CMByteToString.isNotNull(userAccountInfo)
					&& CMByteToString.isNotNull(userAccountInfo.data)
					&& CMByteToString.isNotNull(userAccountInfo.data.moneyUseable)) {

				available_money = userAccountInfo.data.moneyUseable;
				tv_available.setText(available_money);
			}
			if (CMIsLogin.getPrivacy(mContext)) {
				tv_available.setText("**");
			}
			if (proDialog != null && proDialog.isShowing()) {
				proDialog.dismiss();
				proDialog = null;
			}
			break;
		// 请求 查詢提現手續費成功
		case 128:
			// State "1" shows the fee text from data. For "-1" with an error message, the message
			// is shown, the fee resets to "0.00" and the amount is cleared. State "0" changes
			// nothing.
			CMChangePasswordBean chargesInfo = (CMChangePasswordBean) msg.obj;
			if (CMByteToString.isNotNull(chargesInfo)
					&& CMByteToString.isNotNull(chargesInfo.state)) {
				if (chargesInfo.state.equals("1")) {
					if (CMByteToString.isNotNull(chargesInfo.data)) {
						String charges = chargesInfo.data;
						tv_charges.setText(charges);
					}
				} else if (chargesInfo.state.equals("-1")) {
					if (CMByteToString.isNotNull(chargesInfo.errorInfo)) {
						CMByteToString.showDialog(mContext, chargesInfo.errorInfo,
								"确定");
						tv_charges.setText("0.00");
						// Clearing the field runs afterTextChanged again with empty text, which
						// also lands in its fee reset branch.
						editText.setText("");
					}
				} else if (chargesInfo.state.equals("0")) {

				}
			}
			if (proDialog != null && proDialog.isShowing()) {
				proDialog.dismiss();
				proDialog = null;
			}
			break;
		// 请求提现成功
		case 129:
			// The dialog is dismissed before the state is checked, so it closes even when result
			// is null.
			CMAddBankCardResultInfo result = (CMAddBankCardResultInfo) msg.obj;
			if (proDialog != null && proDialog.isShowing()) {
				proDialog.dismiss();
				proDialog = null;
			}
			if (CMByteToString.isNotNull(result)
					&& CMByteToString.isNotNull(result.state)) {
				// Only state "1" closes the screen; on any other state the user stays on the form.
				if (result.state.equals("1")) {
					onBackPressed();
				} else if (result.state.equals("-1")) {
				}
			}
			break;
		}
	}

	/**
	 * Shows each card as bankName, two spaces, "尾号" and CardNumber, in both the closed spinner and
	 * its dropdown.
	 */
	private class SpinnerAdapter extends ArrayAdapter<BankCardList> {
		Context context;
		List<BankCardList> list;

		public SpinnerAdapter(Context context, int textViewResourceId,
				List<CMMyBankCardListInfo.Data.BankCardList> list) {
			super(context, textViewResourceId, list);
			this.list = list;
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused and only inflated when none is given.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(
						R.layout.personalinfo_spinner_item, parent, false);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.text);
			tv.setText(list.get(position).bankName + "  " + "尾号"
					+ list.get(position).CardNumber);
			return convertView;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(
						R.layout.personalinfo_spinner_item, parent, false);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.text);
			tv.setText(list.get(position).bankName + "  " + "尾号"
					+ list.get(position).CardNumber);
			return convertView;
		}
	}

	@Override
	public void reload() {
		getData();
	}

	@Override
	public void finishThis() {
		onBackPressed();
	}

	/**
	 * 提现金额输入框输入事件监听
	 */
	class ed_textchange implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			// Runs after every edit, including the programmatic setText("") calls below and in
			// handleMsg.
			String mention_amount = editText.getText().toString().trim();
			double mention_amount_d = 0;
			if (CMByteToString.isNotNull(mention_amount)) {
				mention_amount_d = mention_amount.equals(".") ? 0 : Double.parseDouble(mention_amount);
			}
			double available_money_d = 0;
			if (CMByteToString.isNotNull(available_money)) {
				available_money_d = Double.parseDouble(available_money);
			}
			// The same balance-before-cap order as submit. Clearing the field re-enters this
			// method with empty text, which goes to the final branch and shows "0.00".
			if (mention_amount_d > available_money_d) {
				CMByteToString.showDialog(mContext, "可用余额不足", "确定");
				editText.setText("");
			} else if (mention_amount_d > 200000) {
				CMByteToString.showDialog(mContext, "单笔金额最高20万", "确定");
				editText.setText("");
			} else if (mention_amount_d > 0.00) {
				// A fee is only requested once a card has been selected, which sets bankCardId.
				// The amount is sent as typed, without removing spaces.
				if (list != null && list.size() > 0
						&& CMByteToString.isNotNull(uid)
						&& CMByteToString.isNotNull(bankCardId)) {
					String params = uid + "/" + token + "/" + bankCardId + "/"
							+ mention_amount;
					CMUser.getInstance(mContext).mentionNowCharges(
							CMMentionNowActivity.this, params);
				}
			} else {
				// Zero, empty or "." input resets the fee display to "0.00".
				tv_charges.setText("0.00");
			}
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
}
