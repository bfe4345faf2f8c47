/*
 * Binds each product row of a list screen: text fields from the bean, a funding progress computed
 * by CMGetProgress, and status-dependent visibility of the final-repayment date, the countdown and
 * the bid button. Products whose status is "未开始" or "投标中" get a CountDownTimer that ticks every
 * second. These timers and their remaining milliseconds are kept in the static maps
 * CMDataSaver.mCountDownTimerMap and CMDataSaver.mRemainTimeMap, keyed by productId. Because of
 * this, binding a row again cancels the product's earlier timer and resumes from the stored
 * remainder instead of recomputing from the reference time. When a countdown ends it stores 0 and
 * asks the current CMCompetitiveProListActivity to reload the "jingpin" or "sanbiao" list.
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
import com.talreza.activity.CMCalculatorResultActivity;
import com.talreza.activity.CMCompetitiveProDetailsActivity;
import com.talreza.activity.CMCompetitiveProListActivity;
import com.talreza.bean.CMProductInfoDetailBean;
import com.talreza.util.CMByteToString;
import com.talreza.util.CMDataSaver;
import com.talreza.util.CMGetProgress;

import java.util.List;

public class CMHighestYieldAdapter  extends BaseAdapter {
	
	private Context mContext;
	/**
	 * Held by reference and read on every call, so it must be non-null, and changes the caller
	 * makes to the same list show up on the next bind.
	 */
	private List<CMProductInfoDetailBean.Data.ProductInfoDetail> list;
	public CMHighestYieldAdapter(Context context,List<CMProductInfoDetailBean.Data.ProductInfoDetail> list) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused, so the Holder and
		// every listener are rebuilt each time the row is bound.
		View view = View.inflate(mContext, R.layout.competitiveprolist_item, null);
		final Holder holder = new Holder();
		holder.tv_competitivepro = (TextView)view.findViewById(R.id.tv_competitivepro);
		holder.tv_competitivepro_subtitle = (TextView)view.findViewById(R.id.tv_competitivepro_subtitle);
		holder.money_value = (TextView)view.findViewById(R.id.money_value);
		holder.annual_revenue_value = (TextView)view.findViewById(R.id.annual_revenue_value);
		holder.investmentcycle = (TextView)view.findViewById(R.id.investmentcycle);
		holder.tv_progress = (TextView)view.findViewById(R.id.tv_progress);
		holder.productStatus = (TextView)view.findViewById(R.id.productStatus);
		holder.tv_borrower = (TextView)view.findViewById(R.id.tv_borrower);
		holder.tv_position = (TextView)view.findViewById(R.id.tv_position);
		holder.tv_attestation = (TextView)view.findViewById(R.id.tv_attestation);
		holder.progress = (ProgressBar)view.findViewById(R.id.progress);
		holder.borrowInfoLayout = (LinearLayout)view.findViewById(R.id.borrowInfoLayout);
		holder.tv_time = (TextView)view.findViewById(R.id.tv_time);
		holder.tv_finalpayment = (TextView)view.findViewById(R.id.tv_finalpayment);
		holder.tv_finalpayment_value = (TextView)view.findViewById(R.id.tv_finalpayment_value);
		holder.tv_maycast = (TextView)view.findViewById(R.id.tv_maycast);
		
		
		view.setTag(holder);
		
		holder.tv_competitivepro.setText(list.get(position).productType);
		holder.tv_competitivepro_subtitle.setText(list.get(position).productName);
		holder.money_value.setText(list.get(position).investmentMoneyTotal);
		holder.annual_revenue_value.setText(list.get(position).rateByYear);
		holder.tv_attestation.setText(list.get(position).Attestation);
		holder.tv_borrower.setText(list.get(position).Borrower);
		holder.tv_position.setText(list.get(position).PositionLevel);
		// The cycle value is shown with "个月" (months) appended.
		holder.investmentcycle.setText(list.get(position).investmentCycle + "个月");
		
		// Both the bar value and the percent label are derived from the same pair,
		// investmentMoneyTotal and surplus.
		int progressnum =CMGetProgress. getProgress(list.get(position).investmentMoneyTotal, list.get(position).surplus);
		String result = CMGetProgress.getResult(list.get(position).investmentMoneyTotal, list.get(position).surplus);
		holder.progress.setProgress(progressnum);
		holder.tv_progress.setText(result + "%");
		holder.productStatus.setText(list.get(position).productStatus);
		
		// productStatus must be non-null because equals is called on it. "已结束" and "还款中" show the
		// final-repayment date and hide the countdown. "满标" shows tv_time and replaces the status
		// text with "抢光了". Any other status shows tv_time.
		if(list.get(position).productStatus.equals("已结束")){
			holder.tv_finalpayment.setVisibility(View.VISIBLE);
			holder.tv_finalpayment_value.setVisibility(View.VISIBLE);
			holder.tv_time.setVisibility(View.GONE);
			// The date is set only when CMByteToString.isNotNull accepts it. Otherwise the freshly
			// inflated view keeps the layout's own text.
			if(CMByteToString.isNotNull(list.get(position).FinalRepDate)){
				holder.tv_finalpayment_value.setText(CMByteToString.formatStringT(list.get(position).FinalRepDate));
			}
		}else if(list.get(position).productStatus.equals("满标")){
			holder.tv_finalpayment.setVisibility(View.GONE);
			holder.tv_finalpayment_value.setVisibility(View.GONE);
			holder.tv_time.setVisibility(View.VISIBLE);
			holder.productStatus.setText("抢光了");
		}else if(list.get(position).productStatus.equals("还款中")){
			holder.tv_finalpayment.setVisibility(View.VISIBLE);
			holder.tv_finalpayment_value.setVisibility(View.VISIBLE);
			holder.tv_time.setVisibility(View.GONE);
			if(CMByteToString.isNotNull(list.get(position).FinalRepDate)){
				holder.tv_finalpayment_value.setText(CMByteToString.formatStringT(list.get(position).FinalRepDate));
			}
		}else{
			holder.tv_finalpayment.setVisibility(View.GONE);
			holder.tv_finalpayment_value.setVisibility(View.GONE);
			holder.tv_time.setVisibility(View.VISIBLE);
		}
		
		// The borrower block (borrower, position level, attestation) is shown only for "散标投资"
		// products. productType must be non-null here.
		if(list.get(position).productType.equals("散标投资")){
			holder.borrowInfoLayout.setVisibility(View.VISIBLE);
		}else{
			holder.borrowInfoLayout.setVisibility(View.GONE);
		}
		
		String status = list.get(position).productStatus;
		// Countdowns are measured from the static serverTime held by CMCalculatorResultActivity.
		// When that is judged empty, the device time from getSysTime is used instead.
		String time = CMCalculatorResultActivity.serverTime;
		if(!CMByteToString.isNotNull(time)){
			System.out.println("KKK"+"未获取到服务器时间");
			time = CMByteToString.getSysTime();
		}
		// The listeners and timers below read list.get(itemPosition) when they fire, not when they
		// are created. They therefore see whatever product sits at that index at that moment.
		final int itemPosition = position;
		
		// A not-started product counts down to its startTime.
		if(status.equals("未开始")){
			String startTime= CMByteToString.formatStringTime(list.get(position).startTime);
			final String productId = list.get(position).productId;
			// A stored non-zero remainder takes priority over recomputing. For example, if 90000
			// is stored, the new timer runs 90 seconds and each tick overwrites the entry, so the
			// next bind continues from there.
			if(CMDataSaver.mRemainTimeMap.get(productId)!=null&&CMDataSaver.mRemainTimeMap.get(productId)!=0){
				long mRemainTime = CMDataSaver.mRemainTimeMap.get(productId);
				// The product's previous timer is cancelled first. Without this, two timers would
				// both write the map entry and update the text of an older row.
				if(CMDataSaver.mCountDownTimerMap.get(productId)!=null){
					CMDataSaver.mCountDownTimerMap.get(productId).cancel();
				}
				CountDownTimer countDownTimer = new CountDownTimer(mRemainTime,  
			            1 * 1000) {  
		          
			        @Override  
			        public void onTick(long millisUntilFinished) {
			        	holder.tv_time.setText(CMByteToString.getShowTime(millisUntilFinished)); 
			        	// Saving each tick is what lets a later bind resume without recomputing.
			        	CMDataSaver.mRemainTimeMap.put(productId, millisUntilFinished);
			        }
			      
			        @Override  
		      		public void onFinish() {   
			        	// Storing 0 makes the next bind take the recompute branch. The list is
			        	// then reloaded only for "精品理财" or "散标投资". Any other type triggers no
			        	// reload.
			        	CMDataSaver.mRemainTimeMap.put(productId, (long) 0);
			        	if(list.get(itemPosition).productType.equals("精品理财")){
			        		CMCompetitiveProListActivity.getCurrentInstance().requestData("jingpin");
			        	}else if(list.get(itemPosition).productType.equals("散标投资")){
			        		CMCompetitiveProListActivity.getCurrentInstance().requestData("sanbiao");
			        	}
				    }  
			    };
			    countDownTimer.start();
				CMDataSaver.mCountDownTimerMap.put(productId, countDownTimer);
			}else if(CMDataSaver.mRemainTimeMap.get(productId)==null||CMDataSaver.mRemainTimeMap.get(productId)==0){
				// The full duration is whatever getBetweenLong reports between the reference time
				// and startTime.
				long mAllTime = CMByteToString.getBetweenLong(time,startTime);
				if(CMDataSaver.mCountDownTimerMap.get(productId)!=null){
					CMDataSaver.mCountDownTimerMap.get(productId).cancel();
				}
				CountDownTimer countDownTimer = new CountDownTimer(mAllTime,  
			            1 * 1000) {  
		          
			        @Override  
			        public void onTick(long millisUntilFinished) {   
			        	holder.tv_time.setText(CMByteToString.getShowTime(millisUntilFinished));  
			        	CMDataSaver.mRemainTimeMap.put(productId, millisUntilFinished);
			        }  
			      
			        @Override  
		      		public void onFinish() {   
			        	CMDataSaver.mRemainTimeMap.put(productId, (long) 0);
			        	if(list.get(itemPosition).productType.equals("精品理财")){
			        		CMCompetitiveProListActivity.getCurrentInstance().requestData("jingpin");
			        	}else if(list.get(itemPosition).productType.equals("散标投资")){
			        		CMCompetitiveProListActivity.getCurrentInstance().requestData("sanbiao");
			        	}
				    }  
			    };
			    countDownTimer.start();
			    CMDataSaver.mCountDownTimerMap.put(productId, countDownTimer);
			}
			
		}else if(status.equals("投标中")){
			
			// While bidding is open, the status label is swapped for the clickable tv_maycast.
			holder.productStatus.setVisibility(View.GONE);
			holder.tv_maycast.setVisibility(View.VISIBLE);
			holder.tv_maycast.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The details screen receives the row's productType and productCode as extras.
					Bundle b_project = new Bundle();    
		            b_project.putString("productType", list.get(itemPosition).productType);  
		            b_project.putString("productCode", list.get(itemPosition).productCode);  
		            Intent intent = new Intent();
		            intent.putExtras(b_project);
		            intent.setClass(mContext, CMCompetitiveProDetailsActivity.class);
		            mContext.startActivity(intent);
				}
			});
			
			// Same resume-or-recompute logic as above, but counting down to endTime instead of
			// startTime.
			String endTime = CMByteToString.formatStringTime(list.get(position).endTime);
			final String productId = list.get(position).productId;
			if(CMDataSaver.mRemainTimeMap.get(productId)!=null&&CMDataSaver.mRemainTimeMap.get(productId)!=0){
				long mRemainTime = CMDataSaver.mRemainTimeMap.get(productId);
				if(CMDataSaver.mCountDownTimerMap.get(productId)!=null){
					CMDataSaver.mCountDownTimerMap.get(productId).cancel();
				}
				CountDownTimer countDownTimer = new CountDownTimer(mRemainTime,  
			            1 * 1000) {  
		          
			        @Override  
			        public void onTick(long millisUntilFinished) {
			        	holder.tv_time.setText(CMByteToString.getShowTime(millisUntilFinished)); 
			        	CMDataSaver.mRemainTimeMap.put(productId, millisUntilFinished);
			        }
			      
			        @Override  
		      		public void onFinish() {   
			        	CMDataSaver.mRemainTimeMap.put(productId, (long) 0);
			        	if(list.get(itemPosition).productType.equals("精品理财")){
			        		CMCompetitiveProListActivity.getCurrentInstance().requestData("jingpin");
			        	}else if(list.get(itemPosition).productType.equals("散标投资")){
			        		CMCompetitiveProListActivity.getCurrentInstance().requestData("sanbiao");
			        	}
				    }  
			    };
			    countDownTimer.start();
			    CMDataSaver.mCountDownTimerMap.put(productId, countDownTimer);
			}else if(CMDataSaver.mRemainTimeMap.get(productId)==null||CMDataSaver.mRemainTimeMap.get(productId)==0){
				long mAllTime = CMByteToString.getBetweenLong(time,endTime);
				if(CMDataSaver.mCountDownTimerMap.get(productId)!=null){
					CMDataSaver.mCountDownTimerMap.get(productId).cancel();
				}
				CountDownTimer countDownTimer = new CountDownTimer(mAllTime,  
			            1 * 1000) {  
		          
			        @Override  
			        public void onTick(long millisUntilFinished) {   
			        	holder.tv_time.setText(CMByteToString.getShowTime(millisUntilFinished));  
			        	CMDataSaver.mRemainTimeMap.put(productId, millisUntilFinished);
			        }  
			      
			        @Override  
		      		public void onFinish() {   
			        	CMDataSaver.mRemainTimeMap.put(productId, (long) 0);
			        	if(list.get(itemPosition).productType.equals("精品理财")){
			        		CMCompetitiveProListActivity.getCurrentInstance().requestData("jingpin");
			        	}else if(list.get(itemPosition).productType.equals("散标投资")){
			        		CMCompetitiveProListActivity.getCurrentInstance().requestData("sanbiao");
			        	}
				    }  
			    };
			    countDownTimer.start();
			    CMDataSaver.mCountDownTimerMap.put(productId, countDownTimer);
			}
			
		}else{//其他状态不显示时间
			// This overrides the earlier visibility setting. For example, "满标" set tv_time to
			// VISIBLE in the status chain, but it has no timer, so it is hidden here.
			holder.tv_time.setVisibility(View.GONE);
		}
		
		
		return view;
	}
	
	
	/**
	 * Holds the inflated row's views. Here it is only stored as the view tag.
	 */
	class Holder{
		TextView tv_competitivepro;
		TextView tv_competitivepro_subtitle;
		TextView money_value;
		TextView annual_revenue_value;
		TextView investmentcycle;
		TextView tv_progress,productStatus;
		TextView tv_borrower,tv_position,tv_attestation;//借款人,借款人职称,借款人认证
		ProgressBar progress;
		LinearLayout borrowInfoLayout;
		TextView tv_time;
		TextView tv_finalpayment,tv_finalpayment_value;//最后还款日,最后还款日值
		TextView tv_maycast;//投标中时显示，点击进入详情
	}

}
