/*
 * Lists the user's bank cards with recycled rows, showing the name, the card number and a logo
 * loaded through CMApp's shared imageloader. Each row has a delete button that first asks for
 * confirmation in a dialog, and a set-default button that records an analytics event first. Both
 * send a slash-joined string of card and session fields to CMUser and pass
 * CMMyBankCardActivity.getCurrentInstance() along with it.
 */
package com.talreza.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talreza.R;
import com.talreza.activity.CMApp;
import com.talreza.activity.CMMyBankCardActivity;
import com.talreza.bean.CMMyBankCardListInfo;
import com.talreza.cmm.CMUser;
import com.talreza.inface.INegativeBtnCallBack;
import com.talreza.inface.IPositiveBtnCallBack;
import com.talreza.util.CMByteToString;
import com.talreza.util.CMIsLogin;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/****
 * 类描述：我的银行卡列表adapter类
 ****/
public class CMMyBankCardAdapter extends BaseAdapter{

	/**
	 * Held by reference. The bind guard below tolerates null, but getCount does not.
	 */
	private List<CMMyBankCardListInfo.Data.BankCardList> list;
	private Context context;
	public CMMyBankCardAdapter(Context context,List<CMMyBankCardListInfo.Data.BankCardList> list) {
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
		Holder holder = null;
		// The first inflate builds the Holder and stores it as the tag, and later binds read it
		// back.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.mybankcard_item, null);
			holder = new Holder();
			holder.tv_bank_name = (TextView)convertView.findViewById(R.id.tv_bank_name);
			holder.tv_bank_tailnum_value = (TextView)convertView.findViewById(R.id.tv_bank_tailnum_value);
			holder.tv_bank_delete = (TextView)convertView.findViewById(R.id.tv_bank_delete);
			holder.tv_bank_default = (TextView)convertView.findViewById(R.id.tv_bank_default);
			holder.iv_bank_logo = (ImageView)convertView.findViewById(R.id.iv_bank_logo);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		
		// If the list is null or empty, or the position is out of range, nothing is rebound and
		// the recycled row keeps its previous card's contents.
		if(list!=null&&list.size()>0&&position<list.size()){
			final CMMyBankCardListInfo.Data.BankCardList bankCardInfo = list.get(position);
			if(bankCardInfo!=null){
				// Concatenating with "" turns a null field into the text "null" instead of
				// failing.
				String bankName = bankCardInfo.bankName+"";
				String cardNum = bankCardInfo.CardNumber+"";
				CMApp.getInstance().imageloader.displayImage(bankCardInfo.CardLogo, holder.iv_bank_logo);
				holder.tv_bank_name.setText(bankName);
				holder.tv_bank_tailnum_value.setText(cardNum);
				// Listeners are set again on each bind and capture the current bankCardInfo, so a
				// recycled row acts on the card it now shows.
				holder.tv_bank_delete.setOnClickListener(new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						CMByteToString.showDialog(context, "确定删除？", "确定", "取消", true, true,
								new IPositiveBtnCallBack() {
								   
									@Override
									public void Positive(DialogInterface dialog) {
										String uid = bankCardInfo.Uid;
										String cardId = bankCardInfo.CardID;
										String token = CMIsLogin.getToken(context);
										// The request string is ordered uid/cardId/token.
										String input = uid+"/"+cardId+"/"+token;
										CMUser.getInstance(context).deleteBankCard(CMMyBankCardActivity.getCurrentInstance(), input);
										
									}
								},
								new INegativeBtnCallBack() {
								  
									@Override
									public void Negative(DialogInterface dialog) {
										// Cancelling only closes the dialog, and no request is
										// sent.
										dialog.dismiss();
										
									}
								});
						
					}
				});
				holder.tv_bank_default.setOnClickListener(new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//友盟统计
						Map<String, String> map = new HashMap<String, String>();
						// Tags the "mybankcard" event with a type entry before the request is
						// sent.
						map.put("type", "设为默认按钮");
						MobclickAgent.onEvent(context, "mybankcard", map);
						
						String uid = bankCardInfo.Uid;
						String token = CMIsLogin.getToken(context);
						String bankName =bankCardInfo.bankName;
						String cardNum = bankCardInfo.CardNumber;
						String cardId = bankCardInfo.CardID;
						// The order here, uid/token/cardNum/bankName/cardId, differs from the
						// delete request, so changing one format does not change the other.
						String input = uid +"/"+token +"/"+cardNum+"/"+bankName+"/"+cardId;
						CMUser.getInstance(context).setDefaultBankCard(CMMyBankCardActivity.getCurrentInstance(), input);
						
                       
					}
				});
			}
		}
		return convertView;
	}
	
	/**
	 * Views of one recycled row, reused through the row's tag.
	 */
	class Holder{
		TextView tv_bank_name;
		TextView tv_bank_tailnum_value;
		TextView tv_bank_delete;
		TextView tv_bank_default;
		ImageView iv_bank_logo;
	}


}
