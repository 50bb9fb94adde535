/*
 * Shows a grid of WeChat recharge amounts and starts a WeChat payment as soon as one is tapped.
 * onCreate registers a receiver for the pay-result broadcast, initialises the shared WechatPayTool
 * with this activity, wires the grid to a ChooseMoneyAdapter and then requests the amount list.
 * The list arrives asynchronously through getFeeList's listener and fills the adapter. A tap marks
 * the item and hands its MoneyData to pay, which passes it to WechatPayTool, and onDestroy
 * unregisters the receiver that onCreate registered.
 */
package com.telsario.chatreader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.telsario.chatreader.R;
import com.telsario.chatreader.adapter.ChooseMoneyAdapter;
import com.telsario.chatreader.bean.MoneyData;
import com.telsario.chatreader.http.request.DataLoadedListener;
import com.telsario.chatreader.http.request.PayMoneyRequest;
import com.telsario.chatreader.receive.FinishActivityReceiver;
import com.telsario.chatreader.utils.BroadcastComm;
import com.telsario.chatreader.wechatpay.WechatPayTool;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.MyGridView;

import java.util.List;

/**
 * 功能说明：充值页面
 *
 */
public class WxPayActivity extends BaseActivity implements View.OnClickListener {
    private MyGridView myGridView;
    private ChooseMoneyAdapter adapter;
    private Button btnPay;
    private FinishActivityReceiver payFinishReceiver;
    private MoneyData checkedMoney;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.zfb_layout, true);
		// 直接接收广播
		payFinishReceiver = new FinishActivityReceiver(this);
		BroadcastComm.rigisterReceiver(this, "pay_result_broadcast", payFinishReceiver);
		setActivityTitle("微信充值");
		// Initialised here with this activity before any grid click can reach pay.
		WechatPayTool.getInstance().init(this);
		myGridView = (MyGridView) findViewById(R.id.gridview);
		btnPay = (Button) findViewById(R.id.btnPay);
		btnPay.setOnClickListener(this);
		// The pay button stays hidden, so payment starts only from a grid click.
		btnPay.setVisibility(View.GONE);
		adapter = new ChooseMoneyAdapter(this);
		myGridView.setAdapter(adapter);
		myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The tapped amount is marked and paid at once, with no separate confirm step.
                adapter.setPosChecked(position);
                pay(adapter.getItem(position));
            }
        });
		// 获取金额列表
		getFeeList();
	}
	/**
     * 获取充值金额列表
     */
    private void getFeeList(){
        PayMoneyRequest request = new PayMoneyRequest();
        // Only the onSuccess form that carries a page count fills the grid, casting its data to a
        // list of MoneyData; the other success form and onFailure leave the grid as it was.
        request.getFees("wechat", new DataLoadedListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(String code, String codemessge, int totalPage, Object datas) {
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
	public static void launchActivity(Context ctx){
        ctx.startActivity(new Intent(ctx, WxPayActivity.class));
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}
	
    /**
     * 充值
     * @param data
     */
    private void pay(MoneyData data){
        // With no amount, a toast asks the user to choose one and nothing is sent to
        // WechatPayTool.
        if(data == null){
            ToolUtil.Toast(this, "请选择金额");
            return;
        }
        WechatPayTool.getInstance().pay(data);
    }
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate and runs after super.onDestroy.
        unregisterReceiver(payFinishReceiver);
    }
	
}
