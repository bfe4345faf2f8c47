package com.talreza.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talreza.R;
import com.talreza.bean.CMSystemNotificationInfo;
import com.talreza.util.CMByteToString;

import java.util.List;

/**
 * 系统通知列表：标题、时间、问候语；点击后(isOpen)展开内容；isRead为"未读"/"已读"时显示对应图标
 */
public class CMNoticeAdapter extends BaseAdapter {
    private Context context;
    private List<CMSystemNotificationInfo.Data.NoticeList> list;

    public CMNoticeAdapter(Context context, List<CMSystemNotificationInfo.Data.NoticeList> list) {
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
            convertView = View.inflate(context, R.layout.notice_item, null);
            holder = new Holder();
            holder.tv_theme = (TextView) convertView.findViewById(R.id.tv_theme);//标题
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);//发送时间
            holder.tv_details = (TextView) convertView.findViewById(R.id.tv_details);//问候语
            holder.tv_details_content = (TextView) convertView.findViewById(R.id.tv_details_content);//内容
            holder.iv_status = (ImageView) convertView.findViewById(R.id.iv_status);//已读/未读
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        CMSystemNotificationInfo.Data.NoticeList notice = list.get(position);
        holder.tv_theme.setText(text(notice.Theme));
        String time = CMByteToString.formatStringTime(notice.sendTime);
        holder.tv_date.setText(time.equals("") ? text(notice.sendTime) : time);
        holder.tv_details.setText(text(notice.Greeting));
        holder.tv_details_content.setText(text(notice.Content));
        // The content shows only while the notice is open (toggled by a click on the row).
        holder.tv_details_content.setVisibility(notice.isOpen ? View.VISIBLE : View.GONE);
        if ("未读".equals(notice.isRead)) {
            holder.iv_status.setImageResource(R.drawable.notice_unread);
        } else {
            holder.iv_status.setImageResource(R.drawable.notice_read);
        }
        holder.iv_status.setContentDescription(text(notice.isRead));
        return convertView;
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    class Holder {
        TextView tv_theme;
        TextView tv_date;
        TextView tv_details;
        TextView tv_details_content;
        ImageView iv_status;
    }
}
