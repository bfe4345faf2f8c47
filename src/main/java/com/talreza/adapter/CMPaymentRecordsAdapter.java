/*
 * Shows repayment records in rows of the transrecord_item layout, reusing recycled rows through a
 * Holder kept in the view tag. Each bound row hides the date column, fills in the repayment date,
 * project title and status, and shows principal plus interest as a single amount with two
 * decimals.
 */
package com.talreza.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talreza.R;
import com.talreza.bean.CMRepaymentRecordInfo;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 还款记录
 */
public class CMPaymentRecordsAdapter extends BaseAdapter {
    private Context context;
    private List<CMRepaymentRecordInfo.Data.RecieveList> list;

    public CMPaymentRecordsAdapter(Context context, List<CMRepaymentRecordInfo.Data.RecieveList> list) {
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
        Holder holder;
        // Inflating and looking up views only when no recycled row is passed keeps findViewById
        // off the scrolling path.
        if(convertView == null)
        {
            convertView = View.inflate(context, R.layout.transrecord_item, null);
            holder = new Holder();
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date); //入账日期
            holder.tv_income = (TextView) convertView.findViewById(R.id.tv_income);//还款日期
            holder.tv_expenditure = (TextView) convertView.findViewById(R.id.tv_expenditure);//项目名称
            holder.tv_available_balance = (TextView) convertView.findViewById(R.id.tv_available_balance);//总额度
            holder.tv_payment_status = (TextView)convertView.findViewById(R.id.tv_payment_status);

            convertView.setTag(holder);
        }else {
            holder = (Holder)convertView.getTag();
        }
        // Runs on every bind, so reused rows keep the date column hidden as well.
        holder.tv_date.setVisibility(View.GONE);
    if(list != null && position < list.size()) {

        CMRepaymentRecordInfo.Data.RecieveList record = list.get(position);
        holder.tv_income.setText(record.dateOfRepayment);//还款日期
        holder.tv_expenditure.setText(record.borrowTitle);//项目名称
        
        // principal and interest arrive as strings; a null or non-numeric value makes parseDouble
        // throw out of getView.
        Double principal=Double.parseDouble( record.principal );
        Double interest=Double.parseDouble( record.interest );
        
        Double available_balance = principal + interest;
        // The pattern gives at least one integer digit and exactly two decimals: principal "1000"
        // and interest "12.5" sum to 1012.5 and show as "1012.50", and 0.5 shows as "0.50".
        holder.tv_available_balance.setText(new DecimalFormat("######0.00").format( available_balance ));
        holder.tv_payment_status.setText(""+record.status);

    }
        // Set outside the bounds check, so the status view is visible even when no record is
        // bound.
        holder.tv_payment_status.setVisibility(View.VISIBLE);
        return convertView;
    }
    class Holder{
        TextView tv_date;
        TextView tv_income;
        TextView tv_expenditure;
        TextView tv_available_balance;
        TextView tv_payment_status;

    }
}
