/*
 * Shows a grid of payment channels and sends a tap on one to the matching payment screen. onCreate
 * subscribes a FinishActivityReceiver to "pay_result_broadcast", builds the grid with PayAdapter
 * and then fills it from getData, so the grid always holds the locally built alipay and wechat
 * entries. A tap reads the Payment at that position and branches on its type string; the wechat
 * branch first checks that the package com.tencent.mm is installed and otherwise only shows a
 * toast. onDestroy unregisters the receiver created in onCreate.
 */
package com.telsario.chatreader.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsario.chatreader.R;
import com.telsario.chatreader.bean.Payment;
import com.telsario.chatreader.receive.FinishActivityReceiver;
import com.telsario.chatreader.utils.BroadcastComm;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.MyGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * @Description:支付中心
 * 
 */
public class PayCenterActivity1 extends BaseActivity {

	private PayAdapter payAdapter;
	//当前app支持的渠道列表
	private String[] localPayment = {"alipay","wechat"};
	private FinishActivityReceiver payReceiver;//支付结果广播接收器
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_center, true);
		setActivityTitle("选择充值方式");
		//订阅支付结果的广播消息
		payReceiver = new FinishActivityReceiver(this);
		// The receiver is kept in payReceiver so that onDestroy unregisters the same instance.
		BroadcastComm.rigisterReceiver(this, "pay_result_broadcast", payReceiver);
		MyGridView gdView = (MyGridView) findViewById(R.id.gdView);
		payAdapter = new PayAdapter(this);
		gdView.setAdapter(payAdapter);
		gdView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItem returns null only while no list has been set, and the null check keeps
				// such a tap from reaching the type branches.
				Payment payment = payAdapter.getItem(position);
				if(payment != null) {
					if("alipay".equals(payment.type)) {
						AlipayActivity.launchActivity(PayCenterActivity1.this);
					}else if("wechat".equals(payment.type)) {
						// The check looks for the exact package name among all installed packages;
						// when it is absent, no payment screen opens.
						if(isAppInstalled(PayCenterActivity1.this, "com.tencent.mm")) {
							WxPayActivity.launchActivity(PayCenterActivity1.this);
						}else {
							ToolUtil.Toast(PayCenterActivity1.this, "请安转6.0.2及以上版本微信客户端!");
						}
					}else if("sms".equals(payment.type)) {
					}
				}
			}
		});
		//使用本地的支付渠道数据
		payAdapter.setData(getData());
	}
	
	/**
	 * Builds the channel list in display order, with alipay at position 0 and wechat at position
	 * 1, which are the grid positions a tap reports.
	 */
	private List<Payment> getData(){
		List<Payment> list = new ArrayList<Payment>();
		Payment p = new Payment();
		p.name = "支付宝";
		p.type = "alipay";
		list.add(p);
		
		// A new Payment is created instead of reusing p, because list.add stores the reference and
		// changing p would also change the first entry.
		p = new Payment();
		p.name = "微信";
		p.type = "wechat";
		list.add(p);
		return list;
	}
	
	/**
	 * Keeps the list given to setData by reference and reads it on every getView; a null list
	 * gives a count of zero.
	 */
	class PayAdapter extends BaseAdapter {
		private Context mContext;
		private List<Payment> paymenList;
		
		public PayAdapter(Context context) {
			super();
			mContext = context;
		}
		
		public void setData(List<Payment> paymentList) {
			this.paymenList = paymentList;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return paymenList != null ? paymenList.size() : 0;
		}

		@Override
		public Payment getItem(int position) {
			return paymenList != null ? paymenList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			if(convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.pay_item, null);
				vh = new ViewHolder();
				vh.icon = (ImageView) convertView.findViewById(R.id.icon);
				vh.tvName = (TextView) convertView.findViewById(R.id.tvName);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder) convertView.getTag();
			}
			// Only alipay and wechat set an icon; any other type leaves the ImageView unchanged,
			// so a recycled row keeps its earlier image.
			if("alipay".equals(paymenList.get(position).type)) {
				vh.icon.setImageResource(R.drawable.icon_alipay);
			}else if("wechat".equals(paymenList.get(position).type)) {
				vh.icon.setImageResource(R.drawable.icon_contact_wechat);
			}
			vh.tvName.setText(paymenList.get(position).name);
			return convertView;
		}
	} 
	
	class ViewHolder {
		ImageView icon;
		TextView tvName;
	}
	
	/**
	 * 过滤掉app不支持的渠道
	 */
	@SuppressWarnings("unused")
	private List<Payment> filterData(List<Payment> paymentList) {
		// Removes entries in place through the iterator, so paymentList must be modifiable and the
		// caller's own list is changed and returned; the Arrays.asList view is used only for
		// contains.
		List<String> list = Arrays.asList(localPayment);
		Iterator<Payment> it = paymentList.iterator();
		while (it.hasNext()) {
			Payment p = it.next();
			if(!list.contains(p.type)) {
				it.remove();
			}
		}
		return paymentList;
	}

	public static void launchActivity(Context ctx) {
		Intent intent = new Intent(ctx, PayCenterActivity1.class);
		ctx.startActivity(intent);
	}
	
	/**
	 * 判断是否安装了指定包名的应用
	 * @param mContext
	 * @param pkgName
	 * @return
	 */
	public boolean isAppInstalled(Context mContext, String pkgName) {
		final PackageManager packageManager = mContext.getPackageManager();// 获取packagemanager
		// Collects every installed package name and then checks membership; flag 0 asks for basic
		// PackageInfo only, and a null result leaves the list empty, so the method returns false.
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		List<String> pName = new ArrayList<String>();// 用于存储所有已安装程序的包名
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}
		return pName.contains(pkgName);// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(payReceiver != null) {
			unregisterReceiver(payReceiver);
		}
	}
}
