/*
 * Shows the recharge amount options as a single-choice list. Each MoneyData carries its own
 * isChecked flag; setPosChecked clears every flag before setting one, and getView draws the
 * checked row with a red outline. getCheckData returns the first checked entry to the caller.
 * datas stays null until setDatas receives a non-empty list.
 */
package com.telsario.chatreader.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsario.chatreader.R;
import com.telsario.chatreader.bean.MoneyData;

import java.util.Iterator;
import java.util.List;

/**
 * 充值界面，选择充值金额 Adapter
 */
public class ChooseMoneyAdapter extends BaseAdapter {
    Activity mActivity;
    /**
     * One holder field is reused across calls and reassigned from the row's tag each time getView
     * runs.
     */
    ViewHolder viewHolder;
    List<MoneyData> datas;

    public List<MoneyData> getDatas() {
        return datas;
    }

    public void setDatas(List<MoneyData> datas) {
        // Null or empty lists are ignored and the previous list is kept.
        if (null != datas && datas.size() > 0) {
            this.datas = datas;
            notifyDataSetChanged();
        }
    }

    /**
     * Requires datas to be set and pos to be in range, or this throws. Clearing every flag first
     * leaves at most one entry checked.
     */
    public void setPosChecked(int pos) {
        Iterator<MoneyData> iterator = datas.iterator();
        while (iterator.hasNext()) {
            iterator.next().isChecked = false;
        }
        datas.get(pos).isChecked = true;
        notifyDataSetChanged();
    }

    public void clearPosChecked(){
        if(datas != null){
            Iterator<MoneyData> iterator = datas.iterator();
            while (iterator.hasNext()) {
                iterator.next().isChecked = false;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Returns null when there is no data or when nothing is checked.
     */
    public MoneyData getCheckData(){
        if(datas != null)
            for (MoneyData md : datas) {
                if(md.isChecked)
                    return md;
            }
        return null;
    }

    public ChooseMoneyAdapter(Activity activity) {
        mActivity = activity;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public MoneyData getItem(int position) {
        return datas != null ? datas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 初始化视图
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.layout_choosemoney, null);
            viewHolder = new ViewHolder();

            viewHolder.yueb = (TextView) convertView.findViewById(R.id.yueb);
            viewHolder.money = (TextView) convertView.findViewById(R.id.money);
            viewHolder.explan = (TextView) convertView.findViewById(R.id.explan);
            viewHolder.rlchoosemoney = (RelativeLayout) convertView.findViewById(R.id.rlchoosemoney);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // 初始化数据
        MoneyData md = datas.get(position);
        // money is divided by 100 in integer arithmetic, so 1050 shows as "10元".
        viewHolder.yueb.setText(md.money / 100 + "元");
        String brief = md.money + "米粒";
        // With money 1000 and rfee 200, the badge reads "送200米粒" and the brief reads
        // "1000米粒+200米粒". When rfee is zero or less, the badge is hidden and the brief shows only
        // the base amount.
        if (md.rfee > 0) {
            viewHolder.money.setVisibility(View.VISIBLE);
            viewHolder.money.setText("送" + md.rfee + "米粒");
            brief = brief + "+" + md.rfee + "米粒";
        } else {
            viewHolder.money.setVisibility(View.GONE);
        }
        viewHolder.explan.setText(brief);

        // Both branches set every styled view, so a recycled row never keeps the previous row's
        // highlight.
        if (md.isChecked) {// 选中
            viewHolder.rlchoosemoney.setBackgroundResource(R.drawable.red_stroke_white);
            viewHolder.yueb.setTextColor(mActivity.getResources().getColor(R.color.red));
            viewHolder.money.setTextColor(mActivity.getResources().getColor(R.color.white));
        } else {// 未选中
            viewHolder.rlchoosemoney.setBackgroundResource(R.drawable.gray_stroke_white);
            viewHolder.yueb.setTextColor(mActivity.getResources().getColor(R.color.black));
            viewHolder.money.setTextColor(mActivity.getResources().getColor(R.color.white));
        }
        return convertView;
    }

    private class ViewHolder {
        public TextView yueb;
        public TextView money;
        public TextView explan;
        public RelativeLayout rlchoosemoney;
    }

}
