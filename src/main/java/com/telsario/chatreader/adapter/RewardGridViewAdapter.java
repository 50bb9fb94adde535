/*
 * Shows a grid of reward items, each with count plus name and a brief text, with selected cells
 * drawn with a pressed background. Selection is kept in a Vector of flags matched by index to the
 * item list, plus lastPosition for the cell last changed. changeState turns a cell on or off,
 * clears the previous cell and reports the selected count to the dialog, or 0 when the cell ends
 * up off. unCheck clears only the last cell, and update replaces the list and flags together.
 */
package com.telsario.chatreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsario.chatreader.R;
import com.telsario.chatreader.bean.RewardPropsData;
import com.telsario.chatreader.dialog.RewardDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class RewardGridViewAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	private List<RewardPropsData> mList = new ArrayList<RewardPropsData>();
	/**
	 * One flag per item; getView reads elementAt(position), so this must be at least as long as
	 * the list.
	 */
	private Vector<Boolean> m_checks = new Vector<Boolean>();
	/**
	 * Starts at cell 0, so the first changeState on another cell clears flag 0.
	 */
	private int lastPosition = 0;
	private RewardDialog mDialog;
	public RewardGridViewAdapter(RewardDialog dialog, Context context){
		mDialog = dialog;
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
	}
	
	@Override
	public int getCount() {
		// Null and empty lists both give 0.
		return mList != null && mList.size()>0 ? mList.size() : 0;
	}

	@Override
	public RewardPropsData getItem(int position) {
		return mList != null ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.layout_dashang_item, null);
			holder.tvMoney = (TextView) convertView.findViewById(R.id.money);
			holder.tvYuebing = (TextView) convertView.findViewById(R.id.yuebing);
			holder.llDsItem = (LinearLayout) convertView.findViewById(R.id.llDsItem);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		//判断是否被选中
		int rsid = R.drawable.dashang_item_normal;
		// elementAt throws if the flags are shorter than the list.
		if(m_checks.elementAt(position).booleanValue()){  
			rsid = R.drawable.dashang_item_press;
        }
		// Set on every bind, so a recycled cell always reflects its own flag.
		holder.llDsItem.setBackgroundDrawable(mContext.getResources().getDrawable(rsid));
		
		RewardPropsData data = getItem(position);
		// A count of 5 and a name "X" read "5个X".
		holder.tvMoney.setText(data.getCount()+"个"+data.getName());
		holder.tvYuebing.setText(data.getBrief());

		return convertView;
	}
	
    class ViewHolder {
        TextView tvMoney;
        TextView tvYuebing;
        LinearLayout llDsItem;
    }
    
    
    public void unCheck(){
    	if(m_checks != null && m_checks.size()>0){
    		// Only the flag is cleared; the dialog's selected amount is not reset here.
    		m_checks.setElementAt(false, lastPosition);
    		this.notifyDataSetChanged();
    	}
    }
    
    public void changeState(int position){
    	if(m_checks != null && m_checks.size()>0){
    		// Example: with cell 2 on, tapping 2 turns it off and sends 0. Tapping 4 instead
    		// clears flag 2, turns flag 4 on, sends item 4's count and sets lastPosition to 4.
    		if(position == lastPosition){
    			m_checks.setElementAt(!m_checks.elementAt(position).booleanValue(), position);
    		}else{
    			m_checks.setElementAt(false, lastPosition);
    			// Same as negating the flag.
    			m_checks.setElementAt(m_checks.elementAt(position).booleanValue()?false:true, position);
    		}
    		if(m_checks.elementAt(position).booleanValue()){
    			mDialog.setGvCheckMoney(getItem(position).getCount());
    		}else{
    			mDialog.setGvCheckMoney(0);
    		}
    		lastPosition = position;
    		
    		this.notifyDataSetChanged();
    	}
    }

	/**
	 * The list and flags are replaced together only for a non-empty list, which keeps them
	 * aligned. A null or empty list leaves both as they were. lastPosition moves to the new
	 * flags' selected cell, or the first.
	 */
	public void update(List<RewardPropsData> list, Vector<Boolean> checks) {
       if (list != null && list.size()>0) {
    	   mList = list;
    	   m_checks = checks;
    	   // indexOf gives -1 when no flag is true, so [false, true, false] gives 1 and all false
    	   // gives 0.
    	   lastPosition = Math.max(checks.indexOf(true), 0);
           this.notifyDataSetChanged();
       }
	}
    
}
