/*
 * Shows or hides left and right arrow images for a horizontally scrolling bar, depending on how
 * far it is scrolled. setSomeParam must run first: it stores the content view, both arrows, the
 * activity and the screen width. Until then showAndHideArrow returns without doing anything. Every
 * scroll change passes the new horizontal offset to showAndHideArrow, which can also be called
 * directly to set the arrows before any scroll.
 */
package com.talreza.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 顶部导航条的水平滚动view：根据滚动位置显示/隐藏左右箭头
 */
public class CMSyncHorizontalScrollView extends HorizontalScrollView {

	private View view;// 滚动的导航内容
	private ImageView leftImage;
	private ImageView rightImage;
	private int windowWidth = 0;// 屏幕宽度
	private Activity activity;

	public CMSyncHorizontalScrollView(Context context) {
		super(context);
	}

	public CMSyncHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param view 导航内容(滚动的子view)
	 * @param leftImage 左箭头
	 * @param rightImage 右箭头
	 * @param activity 用于获取屏幕宽度
	 */
	public void setSomeParam(RelativeLayout view, ImageView leftImage, ImageView rightImage, Activity activity) {
		this.activity = activity;
		this.view = view;
		this.leftImage = leftImage;
		this.rightImage = rightImage;
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Read once here; it is used as the visible width until this view has been laid out, and
		// it is also part of the fit test.
		windowWidth = dm.widthPixels;
	}

	/**
	 * Shows or hides the arrows for a scroll position: at 0 the left arrow is hidden, at the end
	 * the right arrow is hidden, in between both show. When the whole bar fits, both are hidden.
	 */
	public void showAndHideArrow(int l) {
		if (activity == null || activity.isFinishing() || view == null || leftImage == null || rightImage == null) {
			return;
		}
		int contentWidth = view.getWidth();
		int visibleWidth = getWidth() > 0 ? getWidth() : windowWidth;
		// The content must be wider than both the screen and the visible area before any arrow
		// shows.
		if (contentWidth <= windowWidth || contentWidth <= visibleWidth) {
			leftImage.setVisibility(View.GONE);
			rightImage.setVisibility(View.GONE);
			return;
		}
		if (l <= 0) {
			leftImage.setVisibility(View.GONE);
			rightImage.setVisibility(View.VISIBLE);
		} else if (l >= contentWidth - visibleWidth) {
			leftImage.setVisibility(View.VISIBLE);
			rightImage.setVisibility(View.GONE);
		} else {
			leftImage.setVisibility(View.VISIBLE);
			rightImage.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		showAndHideArrow(l);
	}
}
