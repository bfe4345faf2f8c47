/*
 * Shows a repayment schedule from a list of maps, one row per period. Each row shows a 1-based
 * period number taken from its position, plus two strings read from the map by fixed keys. Rows
 * are recycled through convertView, with their views kept in a Holder tag.
 */
package com.talreza.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talreza.R;

import java.util.ArrayList;
import java.util.Map;

public class CMCalculatorResultAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Map<String, String>> list;
	
	public CMCalculatorResultAdapter(Context context,ArrayList<Map<String, String>> list) {
		mContext = context;
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView == null)
		{
			convertView = View.inflate(mContext, R.layout.activity_calculator_result_item, null);
			
			holder = new Holder();
			holder.tv_month = (TextView) convertView.findViewById(R.id.tv_month);
			holder.tv_interest = (TextView) convertView.findViewById(R.id.tv_interest);
			holder.tv_principalandinterest = (TextView) convertView.findViewById(R.id.tv_principalandinterest);
			
			convertView.setTag(holder);
		}else
		{
			holder = (Holder) convertView.getTag();
		}
		// Position 0 shows "1", position 11 shows "12"; the number comes from the position, not
		// from the map.
		holder.tv_month.setText(position + 1 + "");
		// The keys "lixi" and "benxihe" must match those written by whoever builds the list; a
		// missing key makes Map.get return null.
		holder.tv_interest.setText(list.get(position).get("lixi"));
		holder.tv_principalandinterest.setText(list.get(position).get("benxihe"));
		return convertView;
	}

	class Holder{
		TextView tv_month;
		TextView tv_interest;
		TextView tv_principalandinterest;
	}
}
