/*
 * Binds a list of invested-product records to rows of the myproduct_item layout for a list view.
 * getView inflates a row only when no recycled view is passed in, caches the row's twelve
 * TextViews in a Holder stored as the view tag, then copies one ProductList's fields into them as
 * text. The producttype string given at construction is shared by every row and decides how the
 * product-type label is shown.
 */
package com.talreza.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talreza.R;
import com.talreza.bean.CMMyInvestInfo;
import com.talreza.util.CMByteToString;

import java.util.List;

/**
 * 我的投资适配器
 */
public class CMMyProductListAdapter extends BaseAdapter {

    private Context mContext;
    private List<CMMyInvestInfo.Data.ProductList> list;
    /**
     * Compared against "jingpin" and "sanbiao" in getView; it applies to the whole list, not to
     * single items.
     */
    private String producttype;

    /**
     * Keeps the list reference it is given, so later changes the caller makes to that same list
     * appear once the adapter is told the data changed.
     */
    public CMMyProductListAdapter(Context context, List<CMMyInvestInfo.Data.ProductList> list, String producttype) {
        this.mContext = context;
        this.list = list;
        this.producttype = producttype;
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
        // The row position doubles as the id, so an id stays tied to an item only while the list
        // order is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A null convertView means no row is available for reuse; the findViewById lookups run
        // once here, and the Holder tag lets later binds of this row skip them.
        if(convertView == null){
            convertView = View.inflate(mContext, R.layout.myproduct_item, null);
            holder = new Holder();
            holder.tv_product_type = (TextView) convertView.findViewById(R.id.tv_product_type);//产品类型
            holder.tv_product_name = (TextView) convertView.findViewById(R.id.tv_product_name);//产品名字
            holder.tv_amountinvestment = (TextView) convertView.findViewById(R.id.tv_amountinvestment);//总投资金额
            holder.tv_annual_interest_rate = (TextView)convertView.findViewById(R.id.tv_annual_interest_rate);//年化利率
            holder.tv_profit_mode = (TextView)convertView.findViewById(R.id.tv_profit_mode);//收益方式
            holder.tv_cycle = (TextView) convertView.findViewById(R.id.tv_cycle);//投资周期
            holder.tv_place_order_date = (TextView)convertView.findViewById(R.id.tv_place_order_date);//下单时间
            holder.tv_final_repayment = (TextView) convertView.findViewById(R.id.tv_final_repayment);//到期还款日
            holder.tv_final_repayment_amount = (TextView) convertView.findViewById(R.id.tv_final_repayment_amount);//到期还款总额度
            holder.tv_principal_and_interest_received = (TextView)convertView.findViewById(R.id.tv_principal_and_interest_received);//已收本息
            holder.tv_to_collect_interest = (TextView) convertView.findViewById(R.id.tv_to_collect_interest);//待收利息
            holder.tv_expected_return = (TextView)convertView.findViewById(R.id.tv_expected_return);//预期收益

            convertView.setTag(holder);
        }else {
            holder =  (Holder) convertView.getTag();
        }
        // Guards against a position past the end of the list; in that case the row is returned
        // with whatever text it already held.
        if(list != null && position < list.size())
        {
            CMMyInvestInfo.Data.ProductList product = list.get(position);
            // Concatenating with "" turns a null field into the text "null" instead of passing
            // null to setText.
            holder.tv_product_name.setText(""+product.productName);//产品名称
            holder.tv_amountinvestment.setText(""+product.investMoney);//总投资额度
            holder.tv_annual_interest_rate.setText(""+product.rateByYear);//年利率
            holder.tv_profit_mode.setText(""+product.investType);//收益方式
            holder.tv_cycle.setText(""+product.investCircle);//投资周期
            holder.tv_place_order_date.setText(""+ CMByteToString.formatStrTime(product.investDate));//下单时间
            // Orders still in bidding (投标中) or fully subscribed (满标) have no repayment date yet,
            // so a fixed label replaces the formatted date; state must be non-null here because
            // equals is called on it.
            if(product.state.equals("投标中" )||product.state.equals("满标" )){
                holder.tv_final_repayment.setText("尚未还款");
            }else{
                holder.tv_final_repayment.setText(""+CMByteToString.formatStrTime(product.dateOfRepayment));
            }

            holder.tv_final_repayment_amount.setText(""+product.finalRepayment);//到期还款总额度
            holder.tv_principal_and_interest_received.setText(""+product.principalAndInterestForNow);//已收本息
            holder.tv_to_collect_interest.setText(""+product.interestForBack);//待收利息
            holder.tv_expected_return.setText(""+product.totalInterest);//预期收益
          // "jingpin" sets the label to 精品理财 and "sanbiao" hides it; any other value leaves the
          // label as the layout or a recycled row left it.
          if(producttype.equals("jingpin")){
              holder.tv_product_type.setText("精品理财");
          }else if(producttype.equals("sanbiao")){
             holder.tv_product_type.setVisibility(View.GONE);
          }


        }
        return convertView;
    }

    /**
     * Caches one inflated row's views; a single instance is created per inflated row and stored
     * with setTag.
     */
    class Holder{
        TextView tv_product_type;
        TextView tv_product_name;
        TextView tv_amountinvestment;
        TextView tv_annual_interest_rate;
        TextView tv_profit_mode;
        TextView tv_cycle;
        TextView tv_place_order_date;
        TextView tv_final_repayment;
        TextView tv_final_repayment_amount;
        TextView tv_principal_and_interest_received;
        TextView tv_to_collect_interest;
        TextView tv_expected_return;

    }

}
