/*
 * Shows a grid of top-up amounts fetched from the server and starts an Alipay payment when one is
 * tapped. onCreate builds the titled layout, binds a ChooseMoneyAdapter to the grid and then asks
 * for the "alipay" fee list. That list arrives asynchronously and fills the adapter. A tap marks
 * the item checked and hands it to pay, which reports the payment result through toasts.
 */
package com.telsario.chatreader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.telsario.chatreader.R;
import com.telsario.chatreader.adapter.ChooseMoneyAdapter;
import com.telsario.chatreader.alipay.AlipayListener;
import com.telsario.chatreader.alipay.AlipayTool;
import com.telsario.chatreader.bean.MoneyData;
import com.telsario.chatreader.http.request.DataLoadedListener;
import com.telsario.chatreader.http.request.PayMoneyRequest;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.MyGridView;

import java.util.List;

public class AlipayActivity extends BaseActivity implements View.OnClickListener
{

	private MyGridView myGridView;
	private ChooseMoneyAdapter adapter;
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.zfb_layout, true);
		setActivityTitle("支付宝充值");
		myGridView = (MyGridView) findViewById(R.id.gridview);
		adapter = new ChooseMoneyAdapter(this);
		myGridView.setAdapter(adapter);
		myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				adapter.setPosChecked(position);
				// pay checks for a null item and shows a prompt toast instead of starting a
				// payment.
				pay(adapter.getItem(position));
			}
			
		});
		getFeeList();
	}
	
	private void getFeeList(){
		PayMoneyRequest request = new PayMoneyRequest();
		// Only the paged onSuccess overload fills the adapter. The other success overload and
		// onFailure do nothing, so the grid stays empty until the paged callback runs.
		request.getFees("alipay", new DataLoadedListener() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(String code, String codemessge, int totalPage,
					Object datas) {
				// The cast assumes the request delivers a List of MoneyData. Any other type would
				// throw ClassCastException here.
				List<MoneyData> list = (List<MoneyData>) datas;
				adapter.setDatas(list);
			}
			
			@Override
			public void onSuccess(String code, String codemessge, Object datas) {
				
			}
			
			@Override
			public void onFailure(String code, String codemessge) {
				
			}
		});
	}
	
	public static void launchActivity(Context ctx)
	{
		Intent intent = new Intent(ctx, AlipayActivity.class);
		ctx.startActivity(intent);
	}

	private void pay(MoneyData checkedMoney)
	{
		if (checkedMoney == null)
		{
			ToolUtil.Toast(this, "请选择金额");
		}
		else
		{
			AlipayTool pay = new AlipayTool(this);
			pay.pay(checkedMoney.id, "米汤充值", "米汤充值", checkedMoney.money,
					new AlipayListener() {

						@Override
						public void payFinish(String resultCode, String resultMessge)
						{

							// Only three result codes produce feedback. "9000" shows a success
							// toast and closes the screen, "8000" says the result is still being
							// confirmed, and "6002" reports a network failure. Any other code is
							// ignored silently and the screen stays open.
							if ("9000".equals(resultCode)) {
								ToolUtil.Toast(AlipayActivity.this,"充值成功,余额数值未改变请稍后手动刷新!");
								finish();
							} else if ("8000".equals(resultCode)) {
								ToolUtil.Toast(AlipayActivity.this,"结果正在确认中,请稍后手动刷新确认!");
							} else if ("6002".equals(resultCode)) {
								ToolUtil.Toast(AlipayActivity.this,"网络连接失败!");
							}
						
						}
					});
		}
	}

	@Override
	public void onClick(View v)
	{
		// No view ids are handled yet, so every click falls through to default and does nothing.
		switch (v.getId())
		{		
		default:
			break;
		}
	}
}
