/*
 * Fills rows the same way as the adapter above but reuses convertView through the Holder tag and
 * starts no timers of its own. The remaining time shown for "投标中" and "未开始" items is each item's
 * mill field. handler_lista lowers mill by 1000 every second and then redraws the whole list.
 * Because the count lives in the list items, notifyData replacing the list also replaces the
 * counts, and the next tick works on the new list. The loop runs only once message 0 is sent to
 * handler_lista.
 */
package com.talreza.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talreza.R;
import com.talreza.activity.CMCompetitiveProListActivity;
import com.talreza.bean.CMProductInfosBean;
import com.talreza.util.CMByteToString;
import com.talreza.util.CMGetProgress;

import java.util.List;

public class CMCompetitiveProListAdapter_new extends BaseAdapter {
	private Context mContext;
	private List<CMProductInfosBean.Data.ProductInfo> list;

	public CMCompetitiveProListAdapter_new(Context mContext,
			List<CMProductInfosBean.Data.ProductInfo> list) {
		this.mContext = mContext;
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
		// The id is the row position, so it does not follow a product across list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {Holder holder;if (convertView == null) {
		convertView = View.inflate(mContext,
				R.layout.competitiveprolist_item, null);
		holder = new Holder();
		holder.tv_competitivepro = (TextView) convertView
				.findViewById(R.id.tv_competitivepro);
		holder.tv_competitivepro_subtitle = (TextView) convertView
				.findViewById(R.id.tv_competitivepro_subtitle);
		holder.money_value = (TextView) convertView
				.findViewById(R.id.money_value);
		holder.annual_revenue_value = (TextView) convertView
				.findViewById(R.id.annual_revenue_value);
		holder.investmentcycle = (TextView) convertView
				.findViewById(R.id.investmentcycle);
		holder.tv_progress = (TextView) convertView
				.findViewById(R.id.tv_progress);
		holder.productStatus = (TextView) convertView
				.findViewById(R.id.productStatus);
		holder.tv_borrower = (TextView) convertView
				.findViewById(R.id.tv_borrower);
		holder.tv_position = (TextView) convertView
				.findViewById(R.id.tv_position);
		holder.tv_attestation = (TextView) convertView
				.findViewById(R.id.tv_attestation);
		holder.progress = (ProgressBar) convertView
				.findViewById(R.id.progress);
		holder.borrowInfoLayout = (LinearLayout) convertView
				.findViewById(R.id.borrowInfoLayout);
		holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
		holder.tv_finalpayment = (TextView) convertView
				.findViewById(R.id.tv_finalpayment);
		holder.tv_finalpayment_value = (TextView) convertView
				.findViewById(R.id.tv_finalpayment_value);
		holder.tv_maycast = (TextView) convertView
				.findViewById(R.id.tv_maycast);
		convertView.setTag(holder);
	}else{
		holder = (Holder) convertView.getTag();
	}

		// 业务类型
		holder.tv_competitivepro.setText(list.get(position).productType);
		// 产品名称
		holder.tv_competitivepro_subtitle.setText(list.get(
				position).productName);
		// 金额
		holder.money_value.setText(list.get(position).investmentMoneyTotal);
		// 年利率
		holder.annual_revenue_value.setText(list.get(position).rateByYear);

		holder.tv_attestation.setText(list.get(position).Attestation);
		holder.tv_borrower.setText(list.get(position).Borrower);
		holder.tv_position.setText(list.get(position).PositionLevel);

		// 投资期
		holder.investmentcycle.setText(list.get(
				position).investmentCycle + "个月");
		// 进度
		int progressnum = CMGetProgress.getProgress(list.get(
				position).investmentMoneyTotal, list.get(position).surplus);
		String result = CMGetProgress.getResult(list.get(
				position).investmentMoneyTotal, list.get(position).surplus);

		holder.progress.setProgress(progressnum);
		holder.tv_progress.setText(result + "%");
		holder.productStatus.setText(list.get(position).productStatus);
		// tv_finalpayment's label text is never set in this adapter, so it shows the layout
		// default in both branches that make it visible.
		if (list.get(position).productStatus.equals("已结束")) {
			holder.tv_finalpayment.setVisibility(View.VISIBLE);
			holder.tv_finalpayment_value.setVisibility(View.VISIBLE);
			holder.tv_time.setVisibility(View.GONE);
			if (CMByteToString
					.isNotNull(list.get(position).FinalRepDate)) {
				holder.tv_finalpayment_value.setText(CMByteToString
						.formatStringT(list.get(position).FinalRepDate));
			}
		} else if (list.get(position).productStatus.equals("满标")) {
			// Unlike the other adapter, "满标" hides the final repayment views here; tv_time is made
			// visible but is hidden again further down.
			holder.tv_finalpayment.setVisibility(View.GONE);
			holder.tv_finalpayment_value.setVisibility(View.GONE);
			holder.tv_time.setVisibility(View.VISIBLE);
			holder.productStatus.setText("抢光了");
		} else if (list.get(position).productStatus.equals("还款中")) {
			holder.tv_finalpayment.setVisibility(View.VISIBLE);
			holder.tv_finalpayment_value.setVisibility(View.VISIBLE);
			holder.tv_time.setVisibility(View.GONE);
			if (CMByteToString
					.isNotNull(list.get(position).FinalRepDate)) {
				holder.tv_finalpayment_value.setText(CMByteToString
						.formatStringT(list.get(position).FinalRepDate));
			}
		} else {
			holder.tv_finalpayment.setVisibility(View.GONE);
			holder.tv_finalpayment_value.setVisibility(View.GONE);
			holder.tv_time.setVisibility(View.VISIBLE);
		}

		if (list.get(position).productType.equals("散标投资")) {// 散标显示借款人信息
			holder.borrowInfoLayout.setVisibility(View.VISIBLE);
		} else {
			holder.borrowInfoLayout.setVisibility(View.GONE);
		}

		String productStatus = list.get(position).productStatus;
		// 剩余时间由 handler_lista 每秒递减
		if(productStatus.equals("投标中") || productStatus.equals("未开始")){
			holder.tv_time.setText(CMByteToString
					.getShowTime(list.get(position).mill));
		}else{
			// Hides tv_time for every other status; rows in the two counting statuses got VISIBLE
			// from the status branch above.
			holder.tv_time.setVisibility(View.GONE);
		}
		
		String servertime = CMCompetitiveProListActivity.serverTime;
		if (!CMByteToString.isNotNull(servertime)) {
			servertime = CMByteToString.getSysTime();
		}

		return convertView;
	}

	/** 通知数据更新 */
	public void notifyData(List<CMProductInfosBean.Data.ProductInfo> list) {
		// Takes the new list as is, so any mill values it carries become the counts from the next
		// redraw on.
		this.list = list;
		notifyDataSetChanged();
	}
	

	class Holder {
		TextView tv_competitivepro;
		TextView tv_competitivepro_subtitle;
		TextView money_value;
		TextView annual_revenue_value;
		TextView investmentcycle;
		TextView tv_progress;
		TextView productStatus;

		TextView tv_borrower;
		TextView tv_position;
		TextView tv_attestation;
		ProgressBar progress;
		TextView tv_time;
		TextView tv_finalpayment;
		TextView tv_finalpayment_value;
		TextView tv_maycast;// 投标入口

		LinearLayout borrowInfoLayout;
	}
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the adapter, so
	 * the ticks and redraws run on that thread.
	 */
	public Handler handler_lista = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 0 lowers mill by 1000 (not below 0) for 未开始 and 投标中 items, redraws, and reposts itself
			// after 1000 ms. One send therefore starts a loop that runs until message 0 is
			// removed. Each further send of 0 adds a parallel loop, so the count drops faster.
			// Example: with one loop, mill 5000 reads 4000 after a tick; with two loops, it reads
			// 3000.
			case 0:
				for (int i = 0; i < list.size(); i++) {
					CMProductInfosBean.Data.ProductInfo p = list.get(i);
					if(p.productStatus.equals("未开始") || p.productStatus.equals("投标中")){
						// The clamp keeps mill from going negative. Example: 700 becomes 0, not
						// -300, and stays 0 on later ticks.
						list.get(i).mill = Math.max(p.mill - 1000L, 0L);
					}
				}
				// Every tick redraws all visible rows, not only the ones whose counts changed.
				notifyDataSetChanged();
				// To stop the loop, message 0 has to be removed from handler_lista, for example
				// with removeMessages(0).
				handler_lista.sendEmptyMessageDelayed(0, 1000);
				break;
			}
		}
	};
}
