/*
 * Shows investment records with recycled rows. A Holder of the four views is built and stored as
 * the tag on the first inflate, then read back from the tag on later binds, and each bind rewrites
 * every field.
 */
package com.talreza.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talreza.R;
import com.talreza.bean.CMRecordInvestBean;

import java.util.List;

public class CMInvestRecordAdapter  extends BaseAdapter {

	/**
	 * Held by reference and read on each bind, so it must be non-null.
	 */
	private List<CMRecordInvestBean.Data.InvestRecords> list;
	private Context context;
	public  CMInvestRecordAdapter(Context context,List<CMRecordInvestBean.Data.InvestRecords> list) {
		this.context = context;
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
		Holder holder  = null;
		// A null convertView means no row is available for reuse. Otherwise its tag already holds
		// the Holder built here.
		if(convertView == null){
			convertView = View.inflate(context, R.layout.activity_recordinvest_item , null);
			holder = new Holder();
			holder.tv_bidder = (TextView) convertView.findViewById(R.id.tv_bidder);
			holder.tv_bid_money = (TextView) convertView.findViewById(R.id.tv_bid_money);
			holder.tv_bid_date = (TextView) convertView.findViewById(R.id.tv_bid_date);
			holder.iv_bid_state = (ImageView) convertView.findViewById(R.id.iv_bid_state);
			convertView.setTag(holder);
		
		}else{
			holder = (Holder) convertView.getTag();
		}
		holder.tv_bidder.setText(list.get(position).investPerson);
		holder.tv_bid_money.setText(list.get(position).investMoney);
		String date =list.get(position).investDate;
		// Every dash in the date is turned into a slash, so "a-b-c" is shown as "a/b/c". The date
		// must be non-null.
		if(date.contains("-")){
			date = date.replace("-", "/");

		}
		holder.tv_bid_date.setText(date);
		// Only the exact value "成功" shows cm_ok. Every other value shows cm_notok, and investState
		// must be non-null.
		if(list.get(position).investState.equals("成功")){
			holder.iv_bid_state.setImageResource(R.drawable.cm_ok);
		}else{
			holder.iv_bid_state.setImageResource(R.drawable.cm_notok);
		}
		return convertView;
	}
	class Holder{
		TextView tv_bidder;
		TextView tv_bid_money;
		TextView tv_bid_date;
		ImageView iv_bid_state;
	}

}
