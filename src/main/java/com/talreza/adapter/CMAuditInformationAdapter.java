/*
 * Lists the verification records held in a CMVerifyRecordsBean, one row per record showing its
 * item name and state. Rows are recycled through convertView, with a Holder kept in each row's tag
 * so the view lookups run only when a row is first inflated.
 */
package com.talreza.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talreza.R;
import com.talreza.bean.CMVerifyRecordsBean;

public class CMAuditInformationAdapter extends BaseAdapter{
	private Context context;
	private CMVerifyRecordsBean bean;
	
	public CMAuditInformationAdapter(Context context,CMVerifyRecordsBean bean){
		this.context = context;
		this.bean = bean;
	}
	@Override
	public int getCount() {
		// Reads bean.data.verifyRecords directly, so the bean, its data and the list must all be
		// non-null before the list shows.
		return bean.data.verifyRecords.size();
	}

	@Override
	public Object getItem(int position) {
		return bean.data.verifyRecords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A null convertView means no row is free for reuse: inflate one and store its view
		// references in a Holder tag; otherwise reuse the tag.
		if (convertView==null) {
			convertView = View.inflate(context, R.layout.auditinformation_item, null);
			holder = new Holder();
			holder.tv_verifyItem = (TextView) convertView.findViewById(R.id.tv_verifyItem);
			holder.tv_verifyState = (TextView) convertView.findViewById(R.id.tv_verifyState);
			holder.iv_verify = (ImageView) convertView.findViewById(R.id.iv_verify);
			convertView.setTag(holder);
		}else {
			holder = (Holder) convertView.getTag();
		}
		
		holder.tv_verifyItem.setText(bean.data.verifyRecords.get(position).verifyItem);
		holder.tv_verifyState.setText(bean.data.verifyRecords.get(position).verifyState);
		
		return convertView;
	}

	class Holder{
		TextView tv_verifyItem;
		TextView tv_verifyState;
		ImageView iv_verify;
	}
}
