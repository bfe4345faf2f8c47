/*
 * Fills each row of the competitiveprolist_item layout from one product item, and runs a
 * per-product CountDownTimer for items whose status is "未开始" (counting to startTime) or "投标中"
 * (counting to endTime). Timers and the remaining milliseconds are kept in the static maps
 * CMDataSaver.mCountDownTimerMap and CMDataSaver.mRemainTimeMap, keyed by productId. When a row is
 * rebuilt, its count resumes from the saved value, and any timer already running for that product
 * is cancelled first. When a count ends, the saved time is set to 0 and either the fragment's
 * pull_refresh or the activity's requestData reloads the data. A fresh count starts from
 * CMCompetitiveProListActivity.serverTime, or from the system time when that is empty.
 */
package com.talreza.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talreza.R;
import com.talreza.activity.CMCompetitiveProDetailsActivity;
import com.talreza.activity.CMCompetitiveProListActivity;
import com.talreza.fragment.CMMyProductFragment_Jingpin;
import com.talreza.bean.CMProductInfosBean;
import com.talreza.util.CMByteToString;
import com.talreza.util.CMDataSaver;
import com.talreza.util.CMDefine;
import com.talreza.util.CMGetProgress;

import java.util.List;

public class CMCompetitiveProListAdapter extends BaseAdapter{
	/**
	 * Used for inflating rows and for starting the details activity from the tv_maycast click.
	 */
	private Context mContext;
	/**
	 * Held by reference and replaced only by notifyData; a null list makes getCount throw
	 * NullPointerException.
	 */
	private List<CMProductInfosBean.Data.ProductInfo> list;
	
	public CMCompetitiveProListAdapter(Context mContext,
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
		// The id is the row position, not productId, so ids shift when notifyData installs a
		// reordered list.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and the passed convertView is ignored, so each call
		// works on a freshly built Holder whose views start from the layout defaults.
		convertView = View.inflate(mContext, R.layout.competitiveprolist_item, null);
		final Holder holder = new Holder();
		holder.tv_competitivepro = (TextView) convertView.findViewById(R.id.tv_competitivepro);
		holder.tv_competitivepro_subtitle = (TextView) convertView.findViewById(R.id.tv_competitivepro_subtitle);
		holder.money_value = (TextView) convertView.findViewById(R.id.money_value);
		holder.annual_revenue_value = (TextView) convertView.findViewById(R.id.annual_revenue_value);
		holder.investmentcycle = (TextView) convertView.findViewById(R.id.investmentcycle);
		holder.tv_progress = (TextView) convertView.findViewById(R.id.tv_progress);
		holder.productStatus = (TextView) convertView.findViewById(R.id.productStatus);
		holder.tv_borrower = (TextView) convertView.findViewById(R.id.tv_borrower);
		holder.tv_position = (TextView) convertView.findViewById(R.id.tv_position);
		holder.tv_attestation = (TextView) convertView.findViewById(R.id.tv_attestation);
		holder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
		holder.borrowInfoLayout = (LinearLayout) convertView.findViewById(R.id.borrowInfoLayout);
		holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
		holder.tv_finalpayment = (TextView) convertView.findViewById(R.id.tv_finalpayment);
		holder.tv_finalpayment_value = (TextView) convertView.findViewById(R.id.tv_finalpayment_value);
		holder.tv_maycast = (TextView) convertView.findViewById(R.id.tv_maycast);
		convertView.setTag(holder);
		
		//业务类型+产品名称
		holder.tv_competitivepro.setText(list.get(position).productType);
		holder.tv_competitivepro_subtitle.setText(list.get(position).productName);
		//金额
		holder.money_value.setText(list.get(position).investmentMoneyTotal);
		//年利率
		holder.annual_revenue_value.setText(list.get(position).rateByYear);
		
		holder.tv_attestation.setText(list.get(position).Attestation);
		holder.tv_borrower.setText(list.get(position).Borrower);
		holder.tv_position.setText(list.get(position).PositionLevel);
		
		//投资期
		holder.investmentcycle.setText(list.get(position).investmentCycle+"个月");
		//进度
		int progressnum = CMGetProgress.getProgress(list.get(
				position).investmentMoneyTotal, list.get(position).surplus);
		String result = CMGetProgress.getResult(list.get(
				position).investmentMoneyTotal, list.get(position).surplus);

		holder.progress.setProgress(progressnum);
		holder.tv_progress.setText(result+"%");
		holder.productStatus.setText(list.get(position).productStatus);
		// productStatus is compared with equals on the item field, so an item with a null status
		// throws NullPointerException here.
		if(list.get(position).productStatus.equals("已结束")){
			holder.tv_finalpayment.setText("最终还款日");
			holder.tv_finalpayment.setVisibility(View.VISIBLE);
			holder.tv_finalpayment_value.setVisibility(View.VISIBLE);
			holder.tv_time.setVisibility(View.GONE);
			// The final repayment date is written only when FinalRepDate passes isNotNull;
			// otherwise the value view keeps the layout's default text.
			if(CMByteToString.isNotNull(list.get(position).FinalRepDate)){
				holder.tv_finalpayment_value.setText(CMByteToString.formatStringT(list.get(position).FinalRepDate));
			}
		}else if(list.get(position).productStatus.equals("满标")){
			holder.tv_finalpayment.setText("预计最终还款日");
			holder.tv_finalpayment.setVisibility(View.VISIBLE);
			holder.tv_finalpayment_value.setVisibility(View.VISIBLE);
			if(CMByteToString.isNotNull(list.get(position).FinalRepDate)){
				holder.tv_finalpayment_value.setText(CMByteToString.formatStringT(list.get(position).FinalRepDate));
			}
			holder.tv_time.setVisibility(View.VISIBLE);
			// For "满标" the status text is replaced by "抢光了", while the raw status still drives the
			// timer branches below.
			holder.productStatus.setText("抢光了");
		}else if(list.get(position).productStatus.equals("还款中")){
			holder.tv_finalpayment.setText("最终还款日");
			holder.tv_finalpayment.setVisibility(View.VISIBLE);
			holder.tv_finalpayment_value.setVisibility(View.VISIBLE);
			holder.tv_time.setVisibility(View.GONE);
			if(CMByteToString.isNotNull(list.get(position).FinalRepDate)){
				holder.tv_finalpayment_value.setText(CMByteToString.formatStringT(list.get(position).FinalRepDate));
			}
		}else{
			// Any other status hides both final repayment views and leaves tv_time visible for the
			// countdown branches.
			holder.tv_finalpayment.setVisibility(View.GONE);
			holder.tv_finalpayment_value.setVisibility(View.GONE);
			holder.tv_time.setVisibility(View.VISIBLE);
		}
		
		// Only "散标投资" items show the borrower block; every other type hides it.
		if(list.get(position).productType.equals("散标投资")){//散标显示借款人信息
			holder.borrowInfoLayout.setVisibility(View.VISIBLE);
		}else{
			holder.borrowInfoLayout.setVisibility(View.GONE);
		}
		
		String productStatus = list.get(position).productStatus;
		String servertime =CMCompetitiveProListActivity.serverTime;
		// Falls back to the device clock when the activity has no server time, so fresh counts are
		// then measured from local time.
		if(!CMByteToString.isNotNull(servertime)){
			servertime = CMByteToString.getSysTime();
		}
		
		// The timer callbacks keep this row's item, so a list that notifyData installs later
		// (shorter or reordered) does not change which product they act on.
		final CMProductInfosBean.Data.ProductInfo item = list.get(position);
		// Both timer branches use the same pattern: resume from a saved non-zero remainder, or
		// otherwise compute a new remainder from servertime to the target time.
		if (productStatus.equals("未开始")) {//倒计时到开始时间
			String starttime = CMByteToString
					.formatStringTime(list.get(position).startTime);

			final String productId = list.get(position).productId;
			// A saved 0 means the count already ended or was never stored, so it goes to the
			// recompute branch. Example: a saved 45000 ms restarts a 45-second timer that ticks
			// each 1000 ms.
			if (CMDataSaver.mRemainTimeMap.get(productId) != null
					&& CMDataSaver.mRemainTimeMap.get(productId) != 0) {//沿用已保存的剩余时间
				
				long remainTime = CMDataSaver.mRemainTimeMap.get(productId);
				
				// Cancelling the previous timer for this productId keeps one timer per product;
				// without it, two timers would both overwrite the saved remainder.
				if (CMDataSaver.mCountDownTimerMap.get(productId) != null) {
					CMDataSaver.mCountDownTimerMap.get(productId).cancel();
				}
				CountDownTimer countDownTimer = new CountDownTimer(remainTime, 1000) {

					@Override
					public void onFinish() {
						// Storing 0 makes the next getView for this product recompute from server
						// time instead of resuming a finished count.
						CMDataSaver.mRemainTimeMap.put(productId, 0L);
						// Items with collectLog set, reload through the fragment singleton after
						// setting CMDefine.canRequest. Other items ask the current activity for
						// "jingpin" or "sanbiao" data by product type, and any other type triggers
						// no reload.
						if(item.collectLog){
							CMDefine.canRequest = true;
							CMMyProductFragment_Jingpin.getInstance().pull_refresh();
						}else{
							if(item.productType.equals("精品理财")){
								CMCompetitiveProListActivity.getCurrentInstance().requestData("jingpin");
							}else if(item.productType.equals("散标投资")){
								CMCompetitiveProListActivity.getCurrentInstance().requestData("sanbiao");
							}
						}
					}

					@Override
					public void onTick(long millisUntilFinished) {
						// Each tick updates both the row text and the saved remainder, so a row
						// rebuilt mid-count resumes within about a second of where it was.
						holder.tv_time.setText(CMByteToString.getShowTime(millisUntilFinished));
						CMDataSaver.mRemainTimeMap.put(productId, millisUntilFinished);
					}
				};
				countDownTimer.start();
				// Registering the timer lets a later getView for the same product find and cancel
				// it.
				CMDataSaver.mCountDownTimerMap.put(productId, countDownTimer);
				
			} else if (CMDataSaver.mRemainTimeMap.get(productId) == null
					|| CMDataSaver.mRemainTimeMap.get(productId) == 0) {//按服务器时间重新计算
				
				// The difference from getBetweenLong is passed directly as the timer's
				// millisInFuture.
				long remainTime = CMByteToString.getBetweenLong(servertime, starttime);
				
				if (CMDataSaver.mCountDownTimerMap.get(productId) != null) {
					CMDataSaver.mCountDownTimerMap.get(productId).cancel();
				}
				CountDownTimer countDownTimer = new CountDownTimer(remainTime, 1000) {

					@Override
					public void onFinish() {
						CMDataSaver.mRemainTimeMap.put(productId, 0L);
						
						if(item.collectLog){
							CMDefine.canRequest = true;
							CMMyProductFragment_Jingpin.getInstance().pull_refresh();
						}else{
							if(item.productType.equals("精品理财")){
								CMCompetitiveProListActivity.getCurrentInstance().requestData("jingpin");
							}else if(item.productType.equals("散标投资")){
								CMCompetitiveProListActivity.getCurrentInstance().requestData("sanbiao");
							}
						}
					}

					@Override
					public void onTick(long millisUntilFinished) {
						holder.tv_time.setText(CMByteToString.getShowTime(millisUntilFinished));
						CMDataSaver.mRemainTimeMap.put(productId, millisUntilFinished);
					}
				};
				countDownTimer.start();
				CMDataSaver.mCountDownTimerMap.put(productId, countDownTimer);
			}
		}else if(productStatus.equals("投标中")){
			// While bidding is open, the status text is hidden and tv_maycast is shown instead.
			holder.productStatus.setVisibility(View.GONE);
			holder.tv_maycast.setVisibility(View.VISIBLE);
			holder.tv_maycast.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// Unlike the timers, the click reads list.get(position) when it fires, so
					// after notifyData it uses whatever item is then at that position.
					bundle.putString("productType", list.get(position).productType);
					bundle.putString("productCode", list.get(position).productCode);
					Intent intent = new Intent(mContext,CMCompetitiveProDetailsActivity.class);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});
			
			String endtime = CMByteToString.formatStringTime(list.get(
					position).endTime);
			
			final String productId = list.get(position).productId;
			if (CMDataSaver.mRemainTimeMap.get(productId) != null
					&& CMDataSaver.mRemainTimeMap.get(productId) != 0) {//沿用已保存的剩余时间
				
				long remainTime = CMDataSaver.mRemainTimeMap.get(productId);
				
				if (CMDataSaver.mCountDownTimerMap.get(productId) != null) {
					CMDataSaver.mCountDownTimerMap.get(productId).cancel();
				}
				CountDownTimer countDownTimer = new CountDownTimer(remainTime, 1000) {

					@Override
					public void onFinish() {
						CMDataSaver.mRemainTimeMap.put(productId, 0L);
						if(item.collectLog){
							CMDefine.canRequest = true;
							CMMyProductFragment_Jingpin.getInstance().pull_refresh();
						}else{
							if(item.productType.equals("精品理财")){
								CMCompetitiveProListActivity.getCurrentInstance().requestData("jingpin");
							}else if(item.productType.equals("散标投资")){
								CMCompetitiveProListActivity.getCurrentInstance().requestData("sanbiao");
							}
						}
					}

					@Override
					public void onTick(long millisUntilFinished) {
						holder.tv_time.setText(CMByteToString.getShowTime(millisUntilFinished));
						CMDataSaver.mRemainTimeMap.put(productId, millisUntilFinished);
					}
				};
				countDownTimer.start();
				CMDataSaver.mCountDownTimerMap.put(productId, countDownTimer);
				
			} else if (CMDataSaver.mRemainTimeMap.get(productId) == null
					|| CMDataSaver.mRemainTimeMap.get(productId) == 0) {//按服务器时间重新计算
				
				// Counts to endTime rather than startTime; the resume rule and finish handling
				// match the "未开始" branch.
				long remainTime = CMByteToString.getBetweenLong(servertime, endtime);
				
				if (CMDataSaver.mCountDownTimerMap.get(productId) != null) {
					CMDataSaver.mCountDownTimerMap.get(productId).cancel();
				}
				CountDownTimer countDownTimer = new CountDownTimer(remainTime, 1000) {

					@Override
					public void onFinish() {
						CMDataSaver.mRemainTimeMap.put(productId, 0L);
						if(item.collectLog){
							CMDefine.canRequest = true;
							CMMyProductFragment_Jingpin.getInstance().pull_refresh();
						}else{
							if(item.productType.equals("精品理财")){
								CMCompetitiveProListActivity.getCurrentInstance().requestData("jingpin");
							}else if(item.productType.equals("散标投资")){
								CMCompetitiveProListActivity.getCurrentInstance().requestData("sanbiao");
							}
						}
					}

					@Override
					public void onTick(long millisUntilFinished) {
						holder.tv_time.setText(CMByteToString.getShowTime(millisUntilFinished));
						CMDataSaver.mRemainTimeMap.put(productId, millisUntilFinished);
					}
				};
				countDownTimer.start();
				CMDataSaver.mCountDownTimerMap.put(productId, countDownTimer);
			}
		}else{
			// This runs after the status branches above, so a "满标" row also ends with tv_time
			// hidden.
			holder.tv_time.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**通知数据更新*/
	public void notifyData(List<CMProductInfosBean.Data.ProductInfo> list){
		// Only swaps the list reference. Running timers keep going, each with its own item.
		this.list = list;
		// The redraw runs getView again for visible rows, which cancels and restarts each running
		// product's timer from its saved remainder.
		notifyDataSetChanged();
	}
	
	/**
	 * Holds the row's view references, found once per inflated row.
	 */
	class Holder{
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
}
