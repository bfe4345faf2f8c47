/*
 * Shows three onboarding images in a ViewPager, and a tap on the last one marks onboarding done
 * and opens CMMainActivity. The flag is stored as key "first" set to false in the "isfirst"
 * preferences file; swiping or pressing back does not write it.
 */
package com.talreza.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.talreza.R;
import com.talreza.adapter.CMPagerAdapter;

import java.util.ArrayList;

/**
 * 新手引导页
 * 
 * 
 */
public class CMNewbieguideActivity extends CMBaseActivity implements
		View.OnClickListener {

	private Context mContext;
	private ViewPager viewPager;
	private CMPagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题
		mContext = this;
		setContentView(R.layout.activity_newbieguide);
		CMApp.getInstance().addActivity(this);

		findView();
		setListen();

		ArrayList<View> viewList = new ArrayList<View>();
		int[] draw = { R.drawable.guide_page1, R.drawable.guide_page2,
				R.drawable.guide_page3 };
		for (int i = 0; i < draw.length; i++) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.layout_newbieguide, null);
			ImageView iv_newbieguide = (ImageView) view
					.findViewById(R.id.iv_newbieguide);
			iv_newbieguide.setImageResource(draw[i]);
			viewList.add(view);


			// Only the last image is clickable; the flag is committed synchronously before the
			// main screen starts, so the write is complete even if the process ends soon after.
			if (i == draw.length - 1) {
				iv_newbieguide.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SharedPreferences sharedpre_isFirst = mContext
								.getSharedPreferences("isfirst",
										Context.MODE_PRIVATE);
						sharedpre_isFirst.edit().putBoolean("first", false)
								.commit();
						startActivity(new Intent(mContext, CMMainActivity.class));
						// Finishing removes the guide, so going back from the main screen does not
						// return here.
						CMNewbieguideActivity.this.finish();

					}
				});
			}


		}

		adapter = new CMPagerAdapter(mContext, viewList);
		viewPager.setAdapter(adapter);
		// Two pages kept on each side means all three guide views stay attached while swiping.
		viewPager.setOffscreenPageLimit(draw.length - 1);

	}

	private void findView() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
	}

	private void setListen() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

}
