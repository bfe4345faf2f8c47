/*
 * Shows cash coupons, one row per CashVolumeList with its amount and status. Rows are not recycled
 * through convertView: each position's view is inflated once and cached in a map, then reused
 * whenever that position is drawn again. The row background marks whether the coupon's isChoice
 * flag is set, so changing the flag and refreshing the adapter updates the highlight.
 */
package com.talreza.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talreza.R;
import com.talreza.bean.CMCashCouponInfo.Data.CashVolumeList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CMCashCouponListAdapter extends BaseAdapter{
	private Context context;
	private List<CashVolumeList> list;
	/**
	 * Maps each position to its inflated row view. Nothing here clears it, so it holds one view
	 * for every position drawn during the adapter's life.
	 */
	private Map<Integer, Object> map;
	
	public CMCashCouponListAdapter(Context context,List<CashVolumeList> list){
		this.context = context;
		this.list = list;
		map = new HashMap<Integer, Object>();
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
		// convertView is ignored; a row comes only from this cache, so each position always gets
		// back its own view.
		View itemView = (View) map.get(position);
		Holder holder;
		if (itemView== null) {
			itemView = View.inflate(context, R.layout.cash_coupon_item, null);
			holder = new Holder();
			holder.tv_cash_money = (TextView) itemView.findViewById(R.id.tv_cash_money);
			holder.rl_cash = (RelativeLayout) itemView.findViewById(R.id.rl_cash);
			holder.tv_cash_status = (TextView) itemView.findViewById(R.id.tv_cash_status);
			holder.tv_cash_yuan = (TextView) itemView.findViewById(R.id.tv_cash_yuan);
			map.put(position, itemView);
			itemView.setTag(holder);
		}else {
			holder = (Holder) itemView.getTag();
		}
		
		// Guards the position against the list size before reading, so a position beyond the end
		// is returned with its previous contents.
		if (list!=null&&position<list.size()) {
			CashVolumeList cash = list.get(position);
			holder.tv_cash_money.setText(cash.Amounts);
			holder.tv_cash_status.setText(cash.Status);
			// The chosen coupon gets the cash_bg_choice background and all others get
			// cash_bg_normal, so both branches are needed to reset a row that was chosen before.
			if (cash.isChoice) {
				holder.rl_cash.setBackgroundResource(R.drawable.cash_bg_choice);
			}else {
				holder.rl_cash.setBackgroundResource(R.drawable.cash_bg_normal);
			}
		}
		
		return itemView;
	}

	class Holder{
		TextView  tv_cash_money ;
		RelativeLayout rl_cash ;
		TextView tv_cash_status ;
		TextView tv_cash_yuan ;
	}
}
