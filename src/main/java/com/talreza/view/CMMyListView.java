/*
 * Measures the list with the largest AT_MOST height a MeasureSpec can carry (its top two bits hold
 * the mode, hence Integer.MAX_VALUE >> 2), so it reports the full height of all rows and an
 * enclosing scroll container does the scrolling; the width spec passes through unchanged.
 */
package com.talreza.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可放在ScrollView里的ListView：高度展开到全部内容，列表本身不再滚动
 */
public class CMMyListView extends ListView {

	public CMMyListView(Context context) {
		super(context);
	}

	public CMMyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest size lets the list measure every row, so it is as tall as its content.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
