/*
 * A screen that routes three taps: back returns to the previous screen, recharge opens
 * CMShowWebViewActivity on the recharge URL held by CMUser, and the buy row opens
 * CMCompetitiveProDetailsActivity for the "jingpin" product type. findView must run before
 * setListener, because the listeners are attached to the fields that findView fills.
 */
package com.talreza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talreza.R;
import com.talreza.cmm.CMUser;

public class CMFindMyFroductActivity extends CMBaseActivity implements View.OnClickListener{

	private ImageView iv_backhome;
	private TextView tv_recharge;
	private EditText ed_month_earn;
	private EditText ed_invest;
	private LinearLayout ll_findmyproduct;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, since Android rejects
		// window features once content has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_findmyproduct);
		
		findView();
		setListener();
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.iv_backhome:			//返回
			onBackPressed();
			break;
			
		case R.id.tv_recharge:			//充值
			Intent mIntent_recharge = new Intent();
			Bundle mBundle = new Bundle();
			// The extras carry the fixed string "CMHomeActivity" under "activity", not this
			// class's name, along with the recharge URL, which is read from CMUser at tap time.
			mBundle.putString("activity", "CMHomeActivity");
			mBundle.putString("url", CMUser.getInstance(CMFindMyFroductActivity.this).getChongzhiUrl());
			mIntent_recharge.putExtras(mBundle);
			mIntent_recharge.setClass(CMFindMyFroductActivity.this, CMShowWebViewActivity.class);
			startActivity(mIntent_recharge);
			break;
			
		case R.id.ll_findmyproduct:		//去买
			Intent intent = new Intent();
			Bundle mBundle_mai = new Bundle();
			// The product type is a fixed key, so this row always opens the same "jingpin" product
			// list.
			mBundle_mai.putString("productType", "jingpin");
			intent.putExtras(mBundle_mai);
			intent.setClass(CMFindMyFroductActivity.this,CMCompetitiveProDetailsActivity.class);
			startActivity(intent);
			break;
			
		default:
			break;
		}
	}
	
	public void findView(){
		iv_backhome = (ImageView)findViewById(R.id.iv_backhome);			//返回
		tv_recharge = (TextView)findViewById(R.id.tv_recharge);				//充值
		ed_month_earn = (EditText)findViewById(R.id.ed_month_earn);			//月收入
		ed_invest = (EditText)findViewById(R.id.ed_invest);					//投资预期
		ll_findmyproduct = (LinearLayout)findViewById(R.id.ll_findmyproduct);	//去买
	}
	public void setListener(){
		iv_backhome.setOnClickListener(this);
		tv_recharge.setOnClickListener(this);
		ll_findmyproduct.setOnClickListener(this);
	}
	
	/**
	 * 返回键事件
	 */
	@Override
	public void onBackPressed() {
		// Only delegates to the default behaviour, which finishes this activity.
		super.onBackPressed();
	}
	
	
}
