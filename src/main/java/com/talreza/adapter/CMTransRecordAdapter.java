package com.talreza.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talreza.R;
import com.talreza.bean.CMTransactionRecordsInfo;
import com.talreza.util.CMByteToString;

import java.util.List;

/**
 * 交易记录
 */
public class CMTransRecordAdapter extends BaseAdapter {
    private Context context;
    private List<CMTransactionRecordsInfo.Data.DealList> list;

    public CMTransRecordAdapter(Context context, List<CMTransactionRecordsInfo.Data.DealList> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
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
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.transrecord_item, null);
            holder = new Holder();
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);//交易时间
            holder.tv_income = (TextView) convertView.findViewById(R.id.tv_income);//收入
            holder.tv_expenditure = (TextView) convertView.findViewById(R.id.tv_expenditure);//支出
            holder.tv_available_balance = (TextView) convertView.findViewById(R.id.tv_available_balance);//可用余额
            holder.tv_payment_status = (TextView) convertView.findViewById(R.id.tv_payment_status);//交易类型
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        CMTransactionRecordsInfo.Data.DealList deal = list.get(position);
        // A 14-digit time shows as 2014/12/30 11:14:10; anything else is shown as received.
        String time = CMByteToString.formatStrTime(deal.dealTime);
        holder.tv_date.setText(time.equals("") ? text(deal.dealTime) : time);
        holder.tv_income.setText(text(deal.income));
        holder.tv_expenditure.setText(text(deal.outcome));
        holder.tv_available_balance.setText(text(deal.moneyUseable));
        holder.tv_payment_status.setText(text(deal.dealType));
        holder.tv_date.setVisibility(View.VISIBLE);
        holder.tv_payment_status.setVisibility(View.VISIBLE);
        return convertView;
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    class Holder {
        TextView tv_date;
        TextView tv_income;
        TextView tv_expenditure;
        TextView tv_available_balance;
        TextView tv_payment_status;
    }
}
