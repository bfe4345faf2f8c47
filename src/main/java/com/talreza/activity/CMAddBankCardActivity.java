/*
 * Collects a new bank card's details and submits them through CMUser. Each onResume shows a
 * progress dialog and asks CMUser for the holder's name, the bank list and the provinces. Replies
 * come back on their own through handleMsg, keyed by msg.what, which fills the name field and the
 * spinners and closes the progress dialog. Choosing a province asks for its cities, and the branch
 * button sends bank code, province and city to get a branch list shown in a pick dialog.
 * Submitting checks the fields in a fixed order, then sends one slash-joined string, and the reply
 * closes the screen.
 */
package com.talreza.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talreza.R;
import com.talreza.adapter.CMOpenBankNameAdapter;
import com.talreza.adapter.CMSpinnerAdapterList;
import com.talreza.bean.CMAddBankCardResultInfo;
import com.talreza.bean.CMBankCardInfo;
import com.talreza.bean.CMBankListInfo;
import com.talreza.bean.CMBankTitleListInfo;
import com.talreza.bean.CMCityInfo;
import com.talreza.bean.CMGetRealUserName;
import com.talreza.bean.CMProvincesInfo;
import com.talreza.cmm.CMUser;
import com.talreza.dialog.CMShowOpenBankNameDialog;
import com.talreza.dialog.CMShowProgressDialog;
import com.talreza.inface.IDialogCallBack;
import com.talreza.network.IhandleMessge;
import com.talreza.util.CMByteToString;
import com.talreza.util.CMIsLogin;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * IhandleMessge receives every CMUser reply in handleMsg; IDialogCallBack lets a dialog elsewhere
 * ask this screen to reload or close.
 */
public class CMAddBankCardActivity extends CMBaseActivity implements View.OnClickListener, IhandleMessge,IDialogCallBack 
{
	private EditText ed_bankcardnumber;
	private ImageView iv_back;
	private TextView tv_accountname;
	private TextView ed_openingbank;//弹框选择的开户行名称
	private TextView tv_addopeningbank;
	private Spinner sp_choicebank;
	private CMShowProgressDialog proDialog;
	private Spinner sp_bank_location_province;
	private Spinner sp_bank_location_city;
	private List<String> list_province;
	private List<String> list_city;
	/**
	 * The latest branch list received. It feeds the pick dialog and, at submit time, maps the
	 * chosen branch name to its code. It stays null until a branch reply arrives.
	 */
	private List<CMBankTitleListInfo.Data.BankList> list_openbank;
	/**
	 * Reassigned for each spinner that gets new data; every spinner keeps its own adapter, so this
	 * only ever refers to the newest one.
	 */
	private CMSpinnerAdapterList sp_adapter;
	private LinearLayout ll_add_bank;
	private TextView tv_addbank_chongzhi;
	private Context mContext;
	/**
	 * Banks from the latest bank-list reply, matched by BankAcronym to find the Bankcode that is
	 * sent.
	 */
	private List<CMBankListInfo.Data> list;
	private TextView tv_setrealname;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext=this;
		setContentView(R.layout.activity_addbankcard);
		CMApp.getInstance().addActivity(this);
		findView();
		setListen();
		
		
	}
	@Override
	protected void onResume() {
		// Runs on every resume, so returning from the real-name or recharge screens refreshes the
		// name and the lists.
		super.onResume();
		getData();
	}

	private void getData() {
		// A new progress dialog is made only when none is held. Handlers null the field after
		// dismissing it, so the next getData makes a fresh one.
		if (proDialog == null) 
		{
			proDialog = showMyProDialog();
		}
		// The bank, province, city and branch reply handlers each dismiss the progress dialog, so
		// the first of them to arrive closes it.
		CMUser.getInstance(mContext).getUserName(this);
		CMUser.getInstance(mContext).getBankList(this);
		CMUser.getInstance(mContext).getProvinces(this);
		CMUser.getInstance(mContext).getUserName(this);
		

	}

	private void findView()
	{
		tv_addbank_chongzhi = (TextView) findViewById(R.id.tv_addbank_chongzhi);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_accountname = (TextView) findViewById(R.id.tv_accountname);
		ed_openingbank = (TextView) findViewById(R.id.ed_openingbank);
		tv_addopeningbank = (TextView) findViewById(R.id.tv_addopeningbank);
		sp_choicebank = (Spinner) findViewById(R.id.sp_choicebank);
		sp_bank_location_province = (Spinner) findViewById(R.id.sp_bank_location_province);
		sp_bank_location_city = (Spinner) findViewById(R.id.sp_bank_location_city);
		ed_bankcardnumber = (EditText) findViewById(R.id.ed_bankcardnumber);

		ll_add_bank = (LinearLayout) findViewById(R.id.ll_add_bank);
		tv_setrealname=(TextView) findViewById(R.id.tv_setrealname);

	}

	private void setListen()
	{
		tv_addbank_chongzhi.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		tv_addopeningbank.setOnClickListener(this);
		ll_add_bank.setOnClickListener(this);
		tv_setrealname.setOnClickListener(this);
		sp_choicebank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Position 0 is the strChoice prompt; only a real bank choice asks for the
				// provinces again.
				if (sp_choicebank.getSelectedItem() != null && !sp_choicebank.getSelectedItem().equals(getString(R.string.strChoice))) {

					CMUser.getInstance(mContext).getProvinces(CMAddBankCardActivity.this);

				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			
			}
		});
		sp_bank_location_province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// A real province asks for its cities by name; choosing the prompt again moves the
				// city spinner back to its first item.
				if(sp_bank_location_province.getSelectedItem() != null && !sp_bank_location_province.getSelectedItem().equals(getString(R.string.strChoice)))
				{
				String provinces = sp_bank_location_province.getSelectedItem()
						.toString();
				CMUser.getInstance(mContext).getCity(CMAddBankCardActivity.this, provinces);
				}else{
					sp_bank_location_city.setSelection(0);
				}
			}

			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});

		// Before any province is chosen, the city spinner holds only the prompt, so it is never
		// empty.
		list_city = new ArrayList<String>();
		list_city.add(getString(R.string.strChoice));
		if (list_city != null) {
			sp_adapter = new CMSpinnerAdapterList(mContext,R.layout.personalinfo_spinner_item, list_city);
			sp_bank_location_city.setAdapter(sp_adapter);
		}

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		
		case R.id.iv_back: // 返回键
			onBackPressed();

			break;
			
		case R.id.tv_addbank_chongzhi:
		{
			// A logged-in user goes to the recharge page in the web view screen; anyone else goes
			// to the login screen first.
			if(CMIsLogin.isLogin(mContext))
			{
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("activity", "CMHomeActivity");
				bundle.putString("url", CMUser.getInstance(mContext)
						.getChongzhiUrl());
				intent.putExtras(bundle);
				intent.setClass(mContext, CMShowWebViewActivity.class);
				startActivity(intent);
			}else{
				startActivity(new Intent(mContext,CMLogonActivity.class));
			}
		}
		break;	
			
		case R.id.tv_setrealname://设置实名认证名字
		{
			startActivity(new Intent(mContext,CMRealNameAuthenticationActivity.class));
		}
		
		break;
		
		case R.id.sp_choicebank:// 选择银行
		{
			CMUser.getInstance(mContext).getBankList(this);
		}
			break;

		case R.id.tv_addopeningbank: 
			// 选择开户行
			String bankname = "";
			if (sp_choicebank.getSelectedItem() != null) {
				bankname = sp_choicebank.getSelectedItem().toString();
			}
			// 获取银行缩写
			String bankCode = null;
			// The loop keeps the last acronym that matches. If none matches, bankCode stays null
			// and is sent as null.
			if (list != null && list.size() > 0) {
				for (CMBankListInfo.Data data : list) {
					if (data.BankAcronym != null) {
						if (data.BankAcronym.equals(bankname)) {
							bankCode = data.Bankcode;
						}
					}
				}
			}
			// 获取省份
			String province = "";
			if (sp_bank_location_province.getSelectedItem() != null) {
				province = sp_bank_location_province.getSelectedItem()
						.toString();
			}
			// 获取地市
			String city = "";
			if (sp_bank_location_city.getSelectedItem() != null) {
				city = sp_bank_location_city.getSelectedItem().toString();
			}

			// The checks run bank, then province, then city, and only the first one that fails is
			// reported.
			if (bankname == null || bankname.equals("") || bankname.equals("请选择")) {
				Toast.makeText(mContext, "请选择银行", 1000).show();
			} else if (province == null || province.equals("")
					|| province.equals("请选择")) {
				Toast.makeText(mContext, "请选择所在省", 1000).show();

			} else if (city == null || city.equals("") || city.equals("请选择")) {
				Toast.makeText(mContext, "请选择所在市", 1000).show();

			} else {
				// Only the code, province and city are sent; the reply comes back to handleMsg,
				// which opens the pick dialog.
				CMBankCardInfo bankCardInfo = new CMBankCardInfo();
				bankCardInfo.setProvince(province);
				bankCardInfo.setCity(city);
				bankCardInfo.setBankCode(bankCode);
				CMUser.getInstance(mContext).getBranchBankTitles(this,
						bankCardInfo);
			}

			break;

		case R.id.ll_add_bank:// 添加银行
		{
			// 获取账户名
			String strname = tv_accountname.getText().toString();
			// 获取银行缩写
			String ed_choicebank ="";
			if (sp_choicebank.getSelectedItem() != null) {
				ed_choicebank = sp_choicebank.getSelectedItem().toString();
			}
			// Submission stops at the first failing check, in this order: bank, province, city,
			// branch name, special characters, card length.
			if (ed_choicebank == null || ed_choicebank.equals("") || ed_choicebank.equals("请选择")) {
				Toast.makeText(mContext, "请选择银行", 1000).show();
			}else{

				String bankcode = "";
				if (list != null && list.size() > 0) {
					for (CMBankListInfo.Data data : list) {
						// If no bank matches, bankcode stays empty and the request is still sent.
						if (data.BankAcronym.equals(ed_choicebank)) {
							bankcode = data.Bankcode;
						}
					}
				}
				// 获取省份
				String ed_province = "";
				if (sp_bank_location_province.getSelectedItem() != null) {
					ed_province = sp_bank_location_province.getSelectedItem().toString();
				}

				if (ed_province == null || ed_province.equals("") || ed_province.equals("请选择")) {
					Toast.makeText(mContext, "请选择所在省", 1000).show();
				}else{

					// 获取地市
					String ed_city = sp_bank_location_city.getSelectedItem()
							.toString();

					if (ed_city == null || ed_city.equals("")
							|| ed_city.equals("请选择")) {
						Toast.makeText(mContext, "请选择所在市", 1000).show();
					}else {
						// 获取开户行名称
						String ed_openbankname = ed_openingbank.getText().toString();
						if(!CMByteToString.isNotNull(ed_openbankname)){
							showToast("请选择开户行",1000);
							return;
						}
						
						// Any single listed character, ASCII or full-width, anywhere in the branch
						// name rejects it; for example, "East(Main)" fails on "(".
						String regEx = "[%^&*#()+|{}:\\[\\].<>/?#￥%&*+|{}‘；：”“’，、`]";
						Pattern p = Pattern.compile(regEx);
						Matcher m = p.matcher(ed_openbankname);
						if (m.find()) {
							Toast.makeText(mContext, "请勿输入特殊符号！", Toast.LENGTH_LONG)
									.show();
							return;
						}
						
						String openbankcode = "";
						// With no branch list at all, the code is "0" so a hand-typed name can go
						// through. With a list but no name match, the code stays empty.
						if (list_openbank == null || list_openbank.size() <= 0) {
							openbankcode = "0";
						} else {
							for (CMBankTitleListInfo.Data.BankList openbank : list_openbank) {
								if (openbank.BankName.equals(ed_openbankname)) {
									openbankcode = openbank.LaSalleRoad;
								}
							}
						}
						
						// 获取银行卡卡号
						String ed_bankcardnum = ed_bankcardnumber.getText().toString();
						// Spaces are ignored when counting, so "6222 0000 0000 0000" counts as 16
						// digits and passes. A count of 15 or 20 fails and clears the field.
						if (ed_bankcardnum.replace(" ", "").length() < 16
								|| ed_bankcardnum.replace(" ","").length() > 19) {
							this.showToast("银行卡号不合法", 1000);
							
							ed_bankcardnumber.setText("");
							return;
						}

						// 银行代码/省/市/开户行名称/开户行代码/卡号/
						String params = bankcode.trim() + "/"
								+ ed_province.trim() + "/"
								+ ed_city.trim() + "/"
								+ ed_openbankname.trim()
								+ "/" + openbankcode.trim() 
								+ "/" + ed_bankcardnum .trim()+ "/";

						// Every space in the whole string is removed, not just at the ends, so
						// spaced card numbers and branch names with inner spaces are sent without
						// them.
						CMUser.getInstance(mContext).addBankCard(
								this,
								params.replace(" ", ""));
					
					}
				}

			
			}
			

		}
			break;

		default:
			break;
		}

	}

	/**
	 * 显示开户行列表
	 * 
	 * @param list
	 */
	@SuppressWarnings("deprecation")
	private void showDialogOpenBankList(final List<CMBankTitleListInfo.Data.BankList> list) {
		// A null or empty list shows nothing at all.
		if (list != null && list.size() > 0) {
			// The dialog opens with the full-screen platform theme, and its content view is
			// replaced after show().
			final CMShowOpenBankNameDialog dialog = new CMShowOpenBankNameDialog(
					mContext, android.R.style.Theme);
			dialog.show();
			Window window = dialog.getWindow();
			window.setContentView(R.layout.dialog_listview);
			final ListView lv_openbankname = (ListView) window
					.findViewById(R.id.lv_openbankname);
			CMOpenBankNameAdapter openbanknameAdapter = new CMOpenBankNameAdapter(
					mContext, list);
			lv_openbankname.setAdapter(openbanknameAdapter);
			lv_openbankname.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// The name is read from the tapped row's own text view. At submit time it is
					// matched against list_openbank BankName to find the branch code.
					TextView tv_openbankname = (TextView) arg1
							.findViewById(R.id.tv_openbankname);
					String openbankname = tv_openbankname.getText().toString();
					ed_openingbank.setText(openbankname);
					dialog.dismiss();
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void handleMsg(Message msg) 
	{
		switch (msg.what) 
		{
		// Whatever the reply holds, the progress dialog is closed and the screen is left.
		case 131: 
		{
		
			//添加银行卡请求结果
			if(CMByteToString.isNotNull(msg.obj))
			{
				CMAddBankCardResultInfo obj=(CMAddBankCardResultInfo)msg.obj;
				
			}
			if (proDialog != null && proDialog.isShowing()) 
			{
				proDialog.dismiss();
				proDialog = null;
			}
			
			//直接关闭该页面
			onBackPressed();
			
		}
		break;
		
		case 130: 
		{
			// Each level is checked for null, so a partial reply leaves the account name as it
			// was.
			CMGetRealUserName info=(CMGetRealUserName) msg.obj;
			if(CMByteToString.isNotNull(info))
			{
				if(CMByteToString.isNotNull(info.data))
				{
					if(CMByteToString.isNotNull(info.data.UserName))
					{
						tv_accountname.setText(info.data.UserName);
					}
				}
			}
			
		}
		break;
		case 107: // 省份
		{
			// The prompt is inserted at index 0 of the received list itself, so position 0 of the
			// province spinner is always the prompt.
			CMProvincesInfo provinceInfo = (CMProvincesInfo) msg.obj;
			list_province = provinceInfo.data;
			if (list_province != null) {
				list_province.add(0, getString(R.string.strChoice));
				sp_adapter = new CMSpinnerAdapterList(mContext,
						R.layout.personalinfo_spinner_item, list_province);
				sp_bank_location_province.setAdapter(sp_adapter);
			}
			if (proDialog != null && proDialog.isShowing()) {
				proDialog.dismiss();
				proDialog = null;
			}
		}
			break;
		case 108: // 城市
		{
			// A reply with no city data falls back to a list holding only the prompt.
			CMCityInfo cityInfo = (CMCityInfo) msg.obj;
			if(CMByteToString.isNotNull(cityInfo) && CMByteToString.isNotNull(cityInfo.data))
			{
			list_city = cityInfo.data;
				if (list_city == null)
				{
					list_city.clear();
					list_city.add(getString(R.string.strChoice));
				}
				sp_adapter = new CMSpinnerAdapterList(mContext,
						R.layout.personalinfo_spinner_item, list_city);
				sp_bank_location_city.setAdapter(sp_adapter);
			}else{
				list_city.clear();
				list_city.add(getString(R.string.strChoice));
				sp_adapter = new CMSpinnerAdapterList(mContext,
						R.layout.personalinfo_spinner_item, list_city);
				sp_bank_location_city.setAdapter(sp_adapter);
			}
			if (proDialog != null && proDialog.isShowing()) {
				proDialog.dismiss();
				proDialog = null;
			}

		}
			break;
		case 106: // 获取银行总行名称
		{
			// The spinner shows the prompt, then each BankAcronym in reply order. The full list is
			// kept for mapping names back to codes.
			CMBankListInfo bankInfo = (CMBankListInfo) msg.obj;
			list = bankInfo.data;
			if (list != null)
			{
				List<String> list_bank = new ArrayList<String>();
				list_bank.add(getString(R.string.strChoice));
				for (CMBankListInfo.Data data : list) {
					list_bank.add(data.BankAcronym);
				}
				sp_adapter = new CMSpinnerAdapterList(mContext,
						R.layout.personalinfo_spinner_item, list_bank);
				sp_choicebank.setAdapter(sp_adapter);

			}
			
			
			if (proDialog != null && proDialog.isShowing()) {
				proDialog.dismiss();
				proDialog = null;
			}
		}
			break;
		case 104: // 获取银行支行名称
		{
			CMBankTitleListInfo bankTitleListInfo = (CMBankTitleListInfo) msg.obj;
			// A null bankList shows nothing but still closes the progress dialog; an empty one
			// tells the user to type the branch by hand.
			if (bankTitleListInfo.data.bankList != null) {
				list_openbank = bankTitleListInfo.data.bankList;
				if (list_openbank != null && list_openbank.size() > 0) {

					showDialogOpenBankList(list_openbank);
				}else{
					showToast("无可用开户行，请手动输入",1000);
				}
			}
			if (proDialog != null && proDialog.isShowing()) {
				proDialog.dismiss();
				proDialog = null;
			}
		}

			break;

		default:
			break;
		}
	}
	@Override
	public void reload() {
		// Runs the same requests as onResume.
		getData();
	}

	@Override
	public void finishThis() {
		// Leaves the screen the same way the back key does.
		onBackPressed();
	}
	
}
