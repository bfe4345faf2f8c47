package com.talreza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talreza.R;

/**
 * Spinner适配器(String[])：显示和下拉行都用传入的布局，文字放在其R.id.text里
 */
public class CMSpinnerAdapter extends ArrayAdapter<String> {
	private String[] items = new String[] {};
	private Context context;
	private int resource;

	public CMSpinnerAdapter(final Context context, final int textViewResourceId, final String[] objects) {
		super(context, textViewResourceId, objects);
		this.items = objects;
		this.context = context;
		this.resource = textViewResourceId;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		return bindView(position, convertView, parent);
	}

	@Override
	public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
		return bindView(position, convertView, parent);
	}

	private View bindView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(resource, parent, false);
		}
		final TextView tv = (TextView) view.findViewById(R.id.text);
		tv.setText(items[position]);
		return view;
	}
}
