/*
 * An Android screen for viewing and editing the logged-in user's personal profile. Each time it
 * resumes, it asks CMUser for security info and personal info and passes itself as the
 * IhandleMessge callback. The replies come back through handleMsg, keyed by msg.what, and fill the
 * text views and spinner selections. Either save control runs the same steps: it reads the
 * spinners and fields, maps each one to the value the server expects, checks the free-text fields
 * for forbidden symbols, and sends everything as one slash-joined string through setPersonalInfo.
 * The birth date is picked from a dialog that opens on touch.
 */
package com.talreza.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talreza.R;
import com.talreza.bean.CMPersonalInfo;
import com.talreza.bean.CMSecurityInfo;
import com.talreza.cmm.CMUser;
import com.talreza.dialog.CMShowProgressDialog;
import com.talreza.inface.IDialogCallBack;
import com.talreza.network.IhandleMessge;
import com.talreza.util.CMByteToString;
import com.talreza.util.CMIsLogin;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CMPersonalInformationActivity extends CMBaseActivity implements
		View.OnClickListener, IhandleMessge, View.OnTouchListener, IDialogCallBack {
	private ImageView iv_item_realname;
	private ImageView iv_item_usercard;
	private ImageView iv_backmy;
	private TextView tv_personal_recharge;
	private TextView tv_realname;
	private TextView tv_usercard;
	private TextView tv_telnum;
	private TextView tv_mail;
	private TextView tv_birth;
	private EditText ed_position;
	private Context mContext;
	private LinearLayout ll_savepersonlinfo;
	/**
	 * Progress dialog shared between getData and handleMsg. It is created only when null, and the
	 * first security or personal-info reply dismisses it and sets it back to null, so the next
	 * getData can show a fresh one.
	 */
	private CMShowProgressDialog proDialog;
	private TextView tv_nickname;
	private Spinner sp_highest_degree;
	private Spinner sp_marital_status;
	private Spinner sp_scale_company;
	private Spinner sp_sex;
	private Spinner sp_monthly_income;
	private EditText ed_address;
	/**
	 * The order of every option array matters. Index 0 is the placeholder that the save code turns
	 * into "0", and handleMsg restores selections by hard-coded index, so inserting or reordering
	 * an entry means updating both the save mappings and the setSelection calls.
	 */
	private String[] sexStr = { "请选择", "女", "男" };
	private String[] highest_degree_str = { "请选择", "高中或以下", "大专", "本科",
			"硕士以上" };
	private String[] marital_status_str = { "请选择", "未婚", "已婚", "离异", "丧偶" };
	private String[] scale_company_str = { "请选择", "10人以下", "10-100人",
			"100-500人", "500人以上" };
	private String[] monthly_income_str = { "请选择", "2000元以下", "2000-5000元",
			"5000-10000元", "10000-20000元", "20000元以上" };
	private TextView tv_save;
	private ScrollView scroll_personal;
	private ImageView iv_item_mail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_personalinfo_rev);
		mContext = this;
		CMApp.getInstance().addActivity(this);
		findView();
		setListen();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Data is fetched in onResume rather than onCreate, so coming back from another screen,
		// such as real-name authentication, re-reads both the security info and the personal info.
		getData();
	}

	private void getData() {
		// The nickname view is only overwritten when the stored username differs from the literal
		// "username". Otherwise it keeps whatever text the layout gave it.
		if(!CMIsLogin.getUsername(mContext).equals("username"))
		tv_nickname.setText(CMIsLogin.getUsername(mContext));
		if (proDialog == null)
			proDialog = showMyProDialog();
		// Both requests are fired back to back without waiting. Their replies arrive separately in
		// handleMsg as cases 115 and 127, in either order.
		CMUser.getInstance(mContext).getSecurityInfo(CMPersonalInformationActivity.this);// 获取安全信息
		CMUser.getInstance(mContext).accessPersonalInfo(
				CMPersonalInformationActivity.this);// 获取个人信息
		
	}

	private void findView() {
		scroll_personal = (ScrollView) findViewById(R.id.scroll_personal);
		tv_personal_recharge = (TextView) findViewById(R.id.tv_personal_recharge);
		iv_backmy = (ImageView) findViewById(R.id.iv_backmy);
		
		sp_sex = (Spinner) findViewById(R.id.sp_sex);
		sp_sex.setAdapter(new SpinnerAdapter(mContext, R.layout.personalinfo_spinner_item, sexStr));
	
		sp_highest_degree = (Spinner) findViewById(R.id.sp_highest_degree);
		sp_highest_degree.setAdapter(new SpinnerAdapter(mContext, R.layout.personalinfo_spinner_item, highest_degree_str));
		
		sp_marital_status = (Spinner) findViewById(R.id.sp_marital_status);
		sp_marital_status.setAdapter(new SpinnerAdapter(mContext, R.layout.personalinfo_spinner_item, marital_status_str));
		
		sp_scale_company = (Spinner) findViewById(R.id.sp_scale_company);
		sp_scale_company.setAdapter(new SpinnerAdapter(mContext, R.layout.personalinfo_spinner_item, scale_company_str));

		sp_monthly_income = (Spinner) findViewById(R.id.sp_monthly_income);
		sp_monthly_income.setAdapter(new SpinnerAdapter(mContext, R.layout.personalinfo_spinner_item, monthly_income_str));
		ed_position = (EditText) findViewById(R.id.ed_position);
		/**
		 * 获取焦点
		 */
		TextView tv_address = (TextView) findViewById(R.id.tv_address);
		// Focus is given to the address label, which is made focusable here, rather than to an
		// input field when the screen opens.
		tv_address.setFocusable(true);
		tv_address.setFocusableInTouchMode(true);
		tv_address.requestFocus();

		ll_savepersonlinfo = (LinearLayout) findViewById(R.id.ll_savepersonlinfo);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		tv_realname = (TextView) findViewById(R.id.tv_realname);
		tv_usercard = (TextView) findViewById(R.id.tv_usercard);
		tv_telnum = (TextView) findViewById(R.id.tv_telnum);
		tv_mail = (TextView) findViewById(R.id.tv_mail);
		tv_birth = (TextView) findViewById(R.id.tv_birth);

		ed_address = (EditText) findViewById(R.id.ed_address);
		ed_position = (EditText) findViewById(R.id.ed_position);

		// Scrolls the ScrollView to y = 20 pixels right after inflation.
		scroll_personal.smoothScrollTo(0, 20);

		iv_item_realname = (ImageView) findViewById(R.id.iv_item_realname);
		iv_item_usercard = (ImageView) findViewById(R.id.iv_item_usercard);
		iv_item_mail = (ImageView) findViewById(R.id.iv_item_mail);
		tv_save = (TextView) findViewById(R.id.tv_save);

	}

	private void setListen() {
		tv_personal_recharge.setOnClickListener(this);
		iv_backmy.setOnClickListener(this);
		ll_savepersonlinfo.setOnClickListener(this);
		// The birth field uses a touch listener, not a click listener. onTouch opens the date
		// dialog on ACTION_DOWN and returns true, so the view never sees the rest of the gesture.
		tv_birth.setOnTouchListener(this);
		tv_realname.setOnClickListener(this);
		tv_usercard.setOnClickListener(this);
		tv_mail.setOnClickListener(this);
		tv_save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id. The save LinearLayout and the tv_save text run the same save
		// logic, each in its own copy.
		switch (v.getId()) {
		case R.id.iv_backmy:
			onBackPressed();
			break;
		case R.id.tv_personal_recharge:
			/*
			 * 云钱包充值
			 */
			if (CMIsLogin.isLogin(mContext)) {
				// When logged in, the recharge page opens in CMShowWebViewActivity. The URL comes
				// from CMUser.getChongzhiUrl, and the caller name goes under the "activity" key.
				// When not logged in, the login screen opens instead.
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("activity", "CMHomeActivity");
				// 传递url。
				bundle.putString("url", CMUser.getInstance(mContext)
						.getChongzhiUrl());
				intent.putExtras(bundle);
				intent.setClass(mContext, CMShowWebViewActivity.class);
				startActivity(intent);
				
			} else {
				startActivity(new Intent(mContext, CMLogonActivity.class));
			}
			
			
			break;
			
		// Tapping either the real name or the ID number opens the same authentication screen.
		case R.id.tv_realname:
			startActivity(new Intent(mContext,
					CMRealNameAuthenticationActivity.class));
			break;
		case R.id.tv_usercard:
			startActivity(new Intent(mContext,
					CMRealNameAuthenticationActivity.class));
			break;

		case R.id.tv_mail:
			// The notice dialog is only shown while the mail view still shows the "not bound" text
			// that handleMsg sets. A bound address shows nothing on tap.
			if (tv_mail.getText().equals("未绑定")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setCancelable(false)
						.setMessage("您的邮箱还未进行绑定,请前往云钱袋官网进行绑定")
						.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {
									// The only button is a negative button with an empty handler,
									// so tapping it just closes the non-cancelable dialog.
									@SuppressLint("CommitPrefEdits")
									public void onClick(DialogInterface dialog,
											int id) {

									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			}
			break;
		case R.id.ll_savepersonlinfo:
			// Save path. Each spinner's selected label is compared with its array entries and
			// turned into a server value. Any early break leaves the switch without sending
			// anything.
			String uid = CMIsLogin.getUid(mContext);
			/*
			 * 性别，给值，0: 未选择 1:女 2:男
			 */
			String sex = "";
			// Sex is sent as its spinner index as a string. Placeholder is "0", the second entry
			// "1", the third "2", and the same codes are read back in handleMsg.
			if (sp_sex.getSelectedItem().toString().equals("请选择")) {
				sex = "0";
			} else if (sp_sex.getSelectedItem().toString().equals("女")) {
				sex = "1";
			} else if (sp_sex.getSelectedItem().toString().equals("男")) {
				sex = "2";
			}
			/*
			 * 出生年月，给值，格式1900-01-00，如果没选出生年月，则给1900-01-00
			 */
			String birth = tv_birth.getText().toString();
			// An empty or placeholder birth text is replaced by the fixed value "1900-01-00".
			// Otherwise the text is whatever the date dialog wrote, for example "1990-01-05".
			if (birth.trim().equals("") || birth.trim().equals("请选择")) {
				birth = "1900-01-00";
			}

			/*
			 * 婚姻状况，给值，0: 未选择,未婚,已婚,离异,丧偶
			 */
			String marital_status = "";
			// Marital status sends the chosen label text itself, and only the placeholder becomes
			// "0". handleMsg matches these same strings when loading.
			if (sp_marital_status.getSelectedItem().toString().equals("请选择")) {
				marital_status = "0";
			} else if (sp_marital_status.getSelectedItem().toString()
					.equals("未婚")) {
				marital_status = "未婚";
			} else if (sp_marital_status.getSelectedItem().toString()
					.equals("已婚")) {
				marital_status = "已婚";
			} else if (sp_marital_status.getSelectedItem().toString()
					.equals("离异")) {
				marital_status = "离异";
			} else if (sp_marital_status.getSelectedItem().toString()
					.equals("丧偶")) {
				marital_status = "丧偶";
			}
			/*
			 * 学历，给值，0: 未选择,高中或以下,大专,本科,硕士以上
			 */
			String highest_degree = "";
			// Education follows the same rule as marital status: the label text, or "0" for the
			// placeholder.
			if (sp_highest_degree.getSelectedItem().toString().equals("请选择")) {
				highest_degree = "0";
			} else if (sp_highest_degree.getSelectedItem().toString()
					.equals("高中或以下")) {
				highest_degree = "高中或以下";
			} else if (sp_highest_degree.getSelectedItem().toString()
					.equals("大专")) {
				highest_degree = "大专";
			} else if (sp_highest_degree.getSelectedItem().toString()
					.equals("本科")) {
				highest_degree = "本科";
			} else if (sp_highest_degree.getSelectedItem().toString()
					.equals("硕士以上")) {
				highest_degree = "硕士以上";
			}

			/*
			 * 联系地址，不填给“未填写”
			 */
			String address = ed_address.getText().toString();

			// A blank address, after trimming, is sent as the "not filled" text, so the
			// slash-separated string never gets an empty segment here.
			if (address.trim().equals("")) {
				address = "未填写";
			}
			/*
			 * 特殊符号的验证
			 */
			String regEx = "[%^&*#()+|{}:\\[\\].<>/?#￥%&*+|{}‘；：”“’，、`]";
			// The pattern is one character class. find() succeeds if any single listed character
			// appears anywhere in the text. The same compiled pattern is reused below for the
			// position field.
			Pattern p = Pattern.compile(regEx);
			Matcher m = p.matcher(address);
			// A forbidden character in the address shows a toast and breaks out of the switch
			// before the position check, so nothing is sent.
			if (m.find()) {
				Toast.makeText(mContext, "请勿输入特殊符号！", Toast.LENGTH_LONG).show();
				break;
			}

			/*
			 * 公司规模，给值，0: 未选择,10人以下,10-100人,100-500人,500人以上
			 */
			String scale_company = "";
			// Company scale sends the upper bound of the chosen range: "10", "100", "500", or
			// "1000" for the open-ended top range. handleMsg maps those numbers back to indexes 1
			// to 4.
			if (sp_scale_company.getSelectedItem().toString().equals("请选择")) {
				scale_company = "0";
			} else if (sp_scale_company.getSelectedItem().toString()
					.equals("10人以下")) {
				scale_company = "10";
			} else if (sp_scale_company.getSelectedItem().toString()
					.equals("10-100人")) {
				scale_company = "100";
			} else if (sp_scale_company.getSelectedItem().toString()
					.equals("100-500人")) {
				scale_company = "500";
			} else if (sp_scale_company.getSelectedItem().toString()
					.equals("500人以上")) {
				scale_company = "1000";
			}
			/*
			 * 职位，不填给“未填写”
			 */
			String position = ed_position.getText().toString();
			// A blank position falls back to the same "not filled" text as the address, and is
			// then checked with the same pattern.
			if (position.trim().equals("")) {
				position = "未填写";
			}
			/*
			 * 特殊字符的验证
			 */
			Matcher matcher = p.matcher(position);
			if (matcher.find()) {
				Toast.makeText(mContext, "请勿输入特殊符号！", Toast.LENGTH_LONG).show();
				break;
			}

			/*
			 * 月收入范围，给值，0: 未选择,2000元以下,2000-5000元,5000-10000元,10000-20000元,20000
			 * 元以上
			 */
			String monthly_income = "";
			// Income also sends an upper bound: 2000, 5000, 10000, 20000, or 50000 for the top
			// range. The server echoes it with two decimals, so choosing "2000-5000" sends "5000",
			// which later returns as "5000.00" and restores index 2.
			if (sp_monthly_income.getSelectedItem().toString().equals("请选择")) {
				monthly_income = "0";
			} else if (sp_monthly_income.getSelectedItem().toString()
					.equals("2000元以下")) {
				monthly_income = "2000";
			} else if (sp_monthly_income.getSelectedItem().toString()
					.equals("2000-5000元")) {
				monthly_income = "5000";
			} else if (sp_monthly_income.getSelectedItem().toString()
					.equals("5000-10000元")) {
				monthly_income = "10000";
			} else if (sp_monthly_income.getSelectedItem().toString()
					.equals("10000-20000元")) {
				monthly_income = "20000";
			} else if (sp_monthly_income.getSelectedItem().toString()
					.equals("20000元以上")) {
				monthly_income = "50000";
			}
			String token = CMIsLogin.getToken(mContext);
			// Fields are joined in a fixed order: uid, sex, birth, degree, marital, address,
			// scale, position, income, token. All spaces are then stripped before sending, so
			// address text "Room 5" is sent as "Room5". A "/" in the address or position is caught
			// earlier by the pattern, so it cannot shift the segments.
			String params = uid + "/" + sex + "/" + birth + "/"
					+ highest_degree + "/" + marital_status + "/" + address
					+ "/" + scale_company + "/" + position + "/"
					+ monthly_income + "/" + token;

			// 保存个人信息
			CMUser.getInstance(mContext).setPersonalInfo(this,
					params.replace(" ", ""));
			break;
		// An exact copy of the ll_savepersonlinfo branch, with "0"-suffixed locals. Any change to
		// one branch must be mirrored in the other.
		case R.id.tv_save:
			String uid0 = CMIsLogin.getUid(mContext);
			/*
			 * 性别，给值，0: 未选择 1:女 2:男
			 */
			String sex0 = "";
			if (sp_sex.getSelectedItem().toString().equals("请选择")) {
				sex0 = "0";
			} else if (sp_sex.getSelectedItem().toString().equals("女")) {
				sex0 = "1";
			} else if (sp_sex.getSelectedItem().toString().equals("男")) {
				sex0 = "2";
			}
			/*
			 * 出生年月，给值，格式1900-01-00，如果没选出生年月，则给1900-01-00
			 */
			String birth0 = tv_birth.getText().toString();
			if (birth0.trim().equals("") || birth0.trim().equals("请选择")) {
				birth0 = "1900-01-00";
			}

			/*
			 * 婚姻状况，给值，0: 未选择,未婚,已婚,离异,丧偶
			 */
			String marital_status0 = "";
			if (sp_marital_status.getSelectedItem().toString().equals("请选择")) {
				marital_status0 = "0";
			} else if (sp_marital_status.getSelectedItem().toString()
					.equals("未婚")) {
				marital_status0 = "未婚";
			} else if (sp_marital_status.getSelectedItem().toString()
					.equals("已婚")) {
				marital_status0 = "已婚";
			} else if (sp_marital_status.getSelectedItem().toString()
					.equals("离异")) {
				marital_status0 = "离异";
			} else if (sp_marital_status.getSelectedItem().toString()
					.equals("丧偶")) {
				marital_status0 = "丧偶";
			}
			/*
			 * 学历，给值，0: 未选择,高中或以下,大专,本科,硕士以上
			 */
			String highest_degree0 = "";
			if (sp_highest_degree.getSelectedItem().toString().equals("请选择")) {
				highest_degree0 = "0";
			} else if (sp_highest_degree.getSelectedItem().toString()
					.equals("高中或以下")) {
				highest_degree0 = "高中或以下";
			} else if (sp_highest_degree.getSelectedItem().toString()
					.equals("大专")) {
				highest_degree0 = "大专";
			} else if (sp_highest_degree.getSelectedItem().toString()
					.equals("本科")) {
				highest_degree0 = "本科";
			} else if (sp_highest_degree.getSelectedItem().toString()
					.equals("硕士以上")) {
				highest_degree0 = "硕士以上";
			}

			/*
			 * 联系地址，不填给“未填写”
			 */
			String address0 = ed_address.getText().toString();

			if (address0.trim().equals("")) {
				address0 = "未填写";
			}
			/*
			 * 特殊符号的验证
			 */
			String regEx0 = "[%^&*#()+|{}:\\[\\].<>/?#￥%&*+|{}‘；：”“’，、`]";
			Pattern p0 = Pattern.compile(regEx0);
			Matcher m0 = p0.matcher(address0);
			if (m0.find()) {
				Toast.makeText(mContext, "请勿输入特殊符号！", Toast.LENGTH_LONG).show();
				break;
			}

			/*
			 * 公司规模，给值，0: 未选择,10人以下,10-100人,100-500人,500人以上
			 */
			String scale_company0 = "";
			if (sp_scale_company.getSelectedItem().toString().equals("请选择")) {
				scale_company0 = "0";
			} else if (sp_scale_company.getSelectedItem().toString()
					.equals("10人以下")) {
				scale_company0 = "10";
			} else if (sp_scale_company.getSelectedItem().toString()
					.equals("10-100人")) {
				scale_company0 = "100";
			} else if (sp_scale_company.getSelectedItem().toString()
					.equals("100-500人")) {
				scale_company0 = "500";
			} else if (sp_scale_company.getSelectedItem().toString()
					.equals("500人以上")) {
				scale_company0 = "1000";
			}
			/*
			 * 职位，不填给“未填写”
			 */
			String position0 = ed_position.getText().toString();
			if (position0.trim().equals("")) {
				position0 = "未填写";
			}
			/*
			 * 特殊字符的验证
			 */
			Matcher matcher0 = p0.matcher(position0);
			if (matcher0.find()) {
				Toast.makeText(mContext, "请勿输入特殊符号！", Toast.LENGTH_LONG).show();
				break;
			}

			/*
			 * 月收入范围，给值，0: 未选择,2000元以下,2000-5000元,5000-10000元,10000-20000元,20000
			 * 元以上
			 */
			String monthly_income0 = "";
			if (sp_monthly_income.getSelectedItem().toString().equals("请选择")) {
				monthly_income0 = "0";
			} else if (sp_monthly_income.getSelectedItem().toString()
					.equals("2000元以下")) {
				monthly_income0 = "2000";
			} else if (sp_monthly_income.getSelectedItem().toString()
					.equals("2000-5000元")) {
				monthly_income0 = "5000";
			} else if (sp_monthly_income.getSelectedItem().toString()
					.equals("5000-10000元")) {
				monthly_income0 = "10000";
			} else if (sp_monthly_income.getSelectedItem().toString()
					.equals("10000-20000元")) {
				monthly_income0 = "20000";
			} else if (sp_monthly_income.getSelectedItem().toString()
					.equals("20000元以上")) {
				monthly_income0 = "50000";
			}
			String token0 = CMIsLogin.getToken(mContext);
			String params0 = uid0 + "/" + sex0 + "/" + birth0 + "/"
					+ highest_degree0 + "/" + marital_status0 + "/" + address0
					+ "/" + scale_company0 + "/" + position0 + "/"
					+ monthly_income0 + "/" + token0;

			// 保存个人信息
			CMUser.getInstance(mContext).setPersonalInfo(this,
					params0.replace(" ", ""));
			
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Calls the default back handling and then finishes the activity explicitly. The back icon
		// and finishThis both come through here.
		super.onBackPressed();
		finish();
	}

	

	@Override
	public void handleMsg(Message msg) {
		// Replies from CMUser requests arrive here, with the payload in msg.obj and its type
		// chosen by msg.what.
		switch (msg.what) {
		case 115:// 安全信息
			// Every level of the security reply is null-checked. A missing section leaves its
			// views with their current text instead of failing.
			CMSecurityInfo securityinfo = (CMSecurityInfo) msg.obj;
			if (securityinfo != null) {
				if (securityinfo.data != null) {
					if (securityinfo.data.PhoneSecurity != null) {
						// Only isSecurity equal to "1" counts as verified. Any other value shows
						// the not-bound or not-authenticated text.
						if (securityinfo.data.PhoneSecurity.isSecurity
								.equals("1")) {
							tv_telnum.setText(securityinfo.data.PhoneSecurity.data);
						} else {
							tv_telnum.setText("未绑定");
						}
					}
					if (securityinfo.data.NameSecurity != null) {
						if (securityinfo.data.NameSecurity.isSecurity
								.equals("1")) {
							String data = securityinfo.data.NameSecurity.data;
							// An empty data string leaves the name and ID views unchanged.
							// Otherwise the text before the first ";" becomes the name, and the
							// second part, if present, becomes the ID number. For "Zhang;1234" the
							// name is "Zhang" and the ID is "1234".
							if (!data.equals("")) {
								// 格式：真实姓名;证件号
								String[] datastr = data.split(";");
								tv_realname.setText(datastr[0]);
								tv_usercard.setText(datastr.length > 1 ? datastr[1] : "");
							}
							
						} else {
							tv_realname.setText("未认证");
							tv_usercard.setText("未认证");
						}
					}
					if (securityinfo.data.EmailSecurity != null) {
						if (securityinfo.data.EmailSecurity.isSecurity
								.equals("1")) {
							tv_mail.setText(securityinfo.data.EmailSecurity.data);
							// The mail arrow icon is hidden once an address is bound and shown
							// while unbound, matching the tap behaviour in onClick.
							iv_item_mail.setVisibility(View.INVISIBLE);
							
						} else {
							tv_mail.setText("未绑定");
							iv_item_mail.setVisibility(View.VISIBLE);
						}
					}
				}
			}
			// Whichever of the two replies arrives first dismisses the progress dialog. The null
			// check lets the second reply skip this step.
			if (proDialog != null && proDialog.isShowing()) {
				proDialog.dismiss();
				proDialog = null;
			}
			break;
		case 116:// 重新获取个人信息
			// Re-requests personal info. Its reply comes back as case 127 and refills the form
			// from the server's current values.
			CMUser.getInstance(mContext).accessPersonalInfo(
					CMPersonalInformationActivity.this);// 获取个人信息
			break;
		case 127:// 个人信息
			CMPersonalInfo personalInfo = (CMPersonalInfo) msg.obj;
			if (personalInfo != null) {
				if (personalInfo.data != null) {
					if (personalInfo.data.personalInfo != null) {

						// Each personal-info field is applied only when isNotNull passes, and an
						// unknown value matches no branch. In both cases the control keeps its
						// current selection or text.
						if (CMByteToString.isNotNull(personalInfo.data.personalInfo.Sex)) {
							String sex = personalInfo.data.personalInfo.Sex;
							if (sex.equals("0")) {
								sp_sex.setSelection(0);
							} else if (sex.equals("1")) {
								sp_sex.setSelection(1);
							} else if (sex.equals("2")) {
								sp_sex.setSelection(2);
							} 
						}
						
						if (CMByteToString.isNotNull(personalInfo.data.personalInfo.Birth)) {
							tv_birth.setText(personalInfo.data.personalInfo.Birth);
						}
						
						if (CMByteToString.isNotNull(personalInfo.data.personalInfo.Education)) {
							String education = personalInfo.data.personalInfo.Education;
							if (education.equals("0")) {
								sp_highest_degree.setSelection(0);
							} else if (education.equals("高中或以下")) {
								sp_highest_degree.setSelection(1);
							} else if (education.equals("大专")) {
								sp_highest_degree.setSelection(2);
							} else if (education.equals("本科")) {
								sp_highest_degree.setSelection(3);
							} else if (education.equals("硕士以上")) {
								sp_highest_degree.setSelection(4);
							}
						}
						
						if (CMByteToString.isNotNull(personalInfo.data.personalInfo.Maritalstatus)) {
							String maritalstatus = personalInfo.data.personalInfo.Maritalstatus;
							if (maritalstatus.equals("0")) {
								sp_marital_status.setSelection(0);
							} else if (maritalstatus.equals("未婚")) {
								sp_marital_status.setSelection(1);
							} else if (maritalstatus.equals("已婚")) {
								sp_marital_status.setSelection(2);
							} else if (maritalstatus.equals("离异")) {
								sp_marital_status.setSelection(3);
							} else if (maritalstatus.equals("丧偶")) {
								sp_marital_status.setSelection(4);
							}
						}
						
						if (CMByteToString.isNotNull(personalInfo.data.personalInfo.Addres)) {
							ed_address.setText(personalInfo.data.personalInfo.Addres);
						}
						
						if (CMByteToString.isNotNull(personalInfo.data.personalInfo.Scaleunits)) {
							String scaleunits = personalInfo.data.personalInfo.Scaleunits;
							
							if (scaleunits.equals("0")) {
								sp_scale_company.setSelection(0);
							} else if (scaleunits.equals("10")) {
								sp_scale_company.setSelection(1);
							} else if (scaleunits.equals("100")) {
								sp_scale_company.setSelection(2);
							} else if (scaleunits.equals("500")) {
								sp_scale_company.setSelection(3);
							} else if (scaleunits.equals("1000")) {
								sp_scale_company.setSelection(4);
							} 
						}
						
						if (CMByteToString.isNotNull(personalInfo.data.personalInfo.Positionid)) {
							ed_position.setText(personalInfo.data.personalInfo.Positionid);
						}
						
						if (CMByteToString.isNotNull(personalInfo.data.personalInfo.Income)) {
							String income = personalInfo.data.personalInfo.Income;
							// Income is compared with two-decimal strings, such as "10000.00", not
							// with the plain numbers the save path sends, so a reply without
							// decimals would match no branch.
							if (income.equals("0.00")) {
								sp_monthly_income.setSelection(0);
							} else if (income.equals("2000.00")) {
								sp_monthly_income.setSelection(1);
							} else if (income.equals("5000.00")) {
								sp_monthly_income.setSelection(2);
							} else if (income.equals("10000.00")) {
								sp_monthly_income.setSelection(3);
							} else if (income.equals("20000.00")) {
								sp_monthly_income.setSelection(4);
							} else if (income.equals("50000.00")) {
								sp_monthly_income.setSelection(5);
							}
						}
						
					}
				}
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

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.tv_birth) {
			// Only ACTION_DOWN opens the dialog. Later MOVE and UP events of the same touch are
			// consumed without opening a second one.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				View view = View.inflate(mContext, R.layout.choice_date, null);
				final DatePicker datePicker = (DatePicker) view
						.findViewById(R.id.datePicker);
				builder.setView(view);
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(System.currentTimeMillis());
				// The picker starts at today's date, taken from a Calendar set to the current
				// time. No change listener is attached, and the date is read when the button is
				// pressed.
				datePicker.init(cal.get(Calendar.YEAR),
						cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),
						null);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								StringBuffer sb = new StringBuffer();
								// DatePicker months are zero-based, so 1 is added. Year 1990,
								// month index 0, day 5 gives "1990-01-05", with month and day
								// padded to two digits.
								sb.append(String
										.format("%d-%02d-%02d",
												datePicker.getYear(),
												datePicker.getMonth() + 1,
												datePicker.getDayOfMonth()));
								tv_birth.setText(sb);
								dialog.dismiss();
							}
						});
				Dialog dialog = builder.create();
				dialog.show();
			}
		}
		// Returning true consumes every touch on the birth field.
		return true;
	}

	@Override
	public void reload() {
		// reload and finishThis make up the IDialogCallBack side. reload re-runs the same fetch as
		// onResume, including showing a progress dialog again if none is open.
		getData();
	}

	@Override
	public void finishThis() {
		onBackPressed();
	}
	/**
	 * Adapter that draws both the closed spinner and its drop-down rows from
	 * personalinfo_spinner_item. The label is written into the child with id text, taken from the
	 * same array handed to ArrayAdapter.
	 */
	private class SpinnerAdapter extends ArrayAdapter<String> {
		String[] items = new String[] {};
		Context context;
		public SpinnerAdapter(final Context context,
				final int textViewResourceId, final String[] objects) {
			super(context, textViewResourceId, objects);
			items = objects;
			this.context = context;
		}

		@Override
		public View getView(final int position, final View convertView,
				final ViewGroup parent) {
			View view = convertView;
			// A recycled convertView is reused and only its text is replaced. Inflating happens
			// only when no view is given.
			if (view == null) {
				final LayoutInflater inflater = LayoutInflater.from(context);
				view = inflater.inflate(R.layout.personalinfo_spinner_item, parent, false);
			}

			final TextView tv = (TextView) view.findViewById(R.id.text);

			tv.setText(items[position]);
			return view;
		}

		@Override
		public View getDropDownView(final int position, final View convertView,
				final ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				final LayoutInflater inflater = LayoutInflater.from(context);
				view = inflater.inflate(R.layout.personalinfo_spinner_item, parent, false);
			}

			final TextView tv = (TextView) view.findViewById(R.id.text);

			// The drop-down row uses the same layout and array lookup as getView, so each row
			// looks like the closed spinner.
			tv.setText(items[position]);
			return view;
		}
	}
}
