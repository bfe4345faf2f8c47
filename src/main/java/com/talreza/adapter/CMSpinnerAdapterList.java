package com.talreza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talreza.R;

import java.util.List;

/**
 * Spinner适配器(List)：同CMSpinnerAdapter。It keeps the caller's list itself, so changes the
 * caller makes to that list show after notifyDataSetChanged or a new setAdapter.
 */
public class CMSpinnerAdapterList extends ArrayAdapter<String> {
	private List<String> items;
	private Context context;
	private int resource;

	public CMSpinnerAdapterList(final Context context, final int textViewResourceId, final List<String> objects) {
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
		tv.setText(items.get(position));
		return view;
	}
}
