package com.talreza.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talreza.R;
import com.talreza.bean.CMBankTitleListInfo;

import java.util.List;

/**
 * 开户行(支行)名称列表。The row text is exactly BankName: the caller reads it back from
 * R.id.tv_openbankname and matches it against BankName to find the branch code.
 */
public class CMOpenBankNameAdapter extends BaseAdapter {
    private Context context;
    private List<CMBankTitleListInfo.Data.BankList> list;

    public CMOpenBankNameAdapter(Context context, List<CMBankTitleListInfo.Data.BankList> list) {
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
            convertView = View.inflate(context, R.layout.openbankname_item, null);
            holder = new Holder();
            holder.tv_openbankname = (TextView) convertView.findViewById(R.id.tv_openbankname);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        String name = list.get(position).BankName;
        holder.tv_openbankname.setText(name == null ? "" : name);
        return convertView;
    }

    class Holder {
        TextView tv_openbankname;
    }
}
