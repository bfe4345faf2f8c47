/*
 * Shows the screen that follows a successful bid and lets the user share the product they bid on.
 * onCreate copies up to five string extras from the launching intent into fields and shows the
 * share count in a text view. Tapping the recommend-friends row builds a share sentence from those
 * fields and opens CMRecommendfriendsActivity. The back icon and the back key both close the
 * screen.
 */
package com.talreza.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talreza.R;
import com.talreza.util.CMByteToString;

/**
 * Description :投标成功页面
 * PackageName:com.talreza.activity
 */
public class CMBidSuccessActivity extends CMBaseActivity implements
		OnClickListener {
	private Context mContext;
	private ImageView iv_backhome;
	private LinearLayout ll_recommend_friends;
	private TextView tv_recommend_friends_value;
	/**
	 * Each of these fields stays null unless the launching intent carried a value for the key of
	 * the same name that passes the null check.
	 */
	private String shareCount;
	private String productType;
	private String productName;
	private String rateByYear;
	private String productCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		CMApp.getInstance().addActivity(this);
		setContentView(R.layout.activity_bid_success);
		// findView must run before the extras are read, because the shareCount branch writes into
		// tv_recommend_friends_value.
		findView();
		setListen();
		// The extras bundle is checked as a whole first, because getExtras returns null when the
		// intent carried no extras.
		if (CMByteToString.isNotNull(getIntent().getExtras())) {
			Bundle bundle = getIntent().getExtras();
			if (CMByteToString.isNotNull(bundle.getString("productType"))) {
				productType = bundle.getString("productType");
			}
			if (CMByteToString.isNotNull(bundle.getString("shareCount"))) {
				shareCount = bundle.getString("shareCount");
				// The share count is shown exactly as it arrived, with no parsing or formatting.
				tv_recommend_friends_value.setText(shareCount);
			}
			if (CMByteToString.isNotNull(bundle.getString("productName"))) {
				productName = bundle.getString("productName");
			}
			if (CMByteToString.isNotNull(bundle.getString("rateByYear"))) {
				rateByYear = bundle.getString("rateByYear");
			}
			if (CMByteToString.isNotNull(bundle.getString("productCode"))) {
				productCode = bundle.getString("productCode");
			}
		}
	}

	private void findView() {
		iv_backhome = (ImageView) findViewById(R.id.iv_backhome);
		ll_recommend_friends = (LinearLayout) findViewById(R.id.ll_recommend_friends);
		tv_recommend_friends_value = (TextView) findViewById(R.id.tv_recommend_friends_value);
	}

	private void setListen() {
		iv_backhome.setOnClickListener(this);
		ll_recommend_friends.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_backhome:
			onBackPressed();
			break;
		case R.id.ll_recommend_friends:
			Intent intent = new Intent(mContext,
					CMRecommendfriendsActivity.class);
			Bundle bundle = new Bundle();
			String content = "";
			
			System.out.println("KKK投标成功type=="+rateByYear);
			
			// Only the two product types shown get a share sentence, and they differ only in the
			// minimum amount (1000 against 100); for any other or a null type, content stays empty
			// and is still sent.
			if ("jingpin".equals(productType)) {
				content = "云钱袋" + productName
						+ "1000元起投，" + rateByYear
						+ "年化利率，100%本金保障，让闲钱不贬值，让生活更美好。";
			} else if ("sanbiao".equals(productType)) {
				content = "云钱袋" + productName
						+ "100元起投，" + rateByYear
						+ "年化利率，100%本金保障，让闲钱不贬值，让生活更美好。";
			}			
			// These three keys are what the recommend-friends screen receives; getproductCode is
			// null if no productCode extra arrived.
			bundle.putString("activity", CMCompetitiveProDetailsActivity.class.getName());
			bundle.putString("content", content);
			bundle.putString("getproductCode", productCode);
			intent.putExtras(bundle);
			startActivity(intent);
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
