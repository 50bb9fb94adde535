/*
 * Shows a payment screen with up to three pages, for Alipay, WeChat and "rdo" phone-bill payment.
 * Each page is a grid of amounts filled by getFeeList, and a RadioGroup stays in step with the
 * ViewPager while a sliding indicator image marks the current tab. initAliPay, initWechatPay and
 * initRdoPay must run before initViewPager, because each appends its page to viewList and the list
 * order gives the page index. In the rdo flow, a grid click creates an order and stores it in
 * order and payId, then opens a popup. There "get code" sends a signed request and keeps the
 * returned id in oid, and "OK" sends the entered code with oid to be checked. A Handler runnable
 * runs a 60-step countdown on the get-code button.
 */
package com.telsario.chatreader.activity;

import com.telsario.chatreader.http.HttpComm;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.telsario.chatreader.R;
import com.telsario.chatreader.adapter.ChooseMoneyAdapter;
import com.telsario.chatreader.adapter.MyPagerAdapter;
import com.telsario.chatreader.alipay.AlipayListener;
import com.telsario.chatreader.alipay.AlipayTool;
import com.telsario.chatreader.bean.MoneyData;
import com.telsario.chatreader.bean.PayOrderInfo;
import com.telsario.chatreader.http.request.DataLoadedListener;
import com.telsario.chatreader.http.request.PayMoneyRequest;
import com.telsario.chatreader.http.request.PayOrderRequest;
import com.telsario.chatreader.http.request.RdoCheckVercodeRequest;
import com.telsario.chatreader.http.request.RdoGetVercodeRequest;
import com.telsario.chatreader.receive.FinishActivityReceiver;
import com.telsario.chatreader.utils.BroadcastComm;
import com.telsario.chatreader.utils.LoadingErrorUtils;
import com.telsario.chatreader.wechatpay.WechatPayTool;
import com.telsario.chatreader.widget.MyViewPage;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.MyGridView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付中心
 */
public class PayCenterActivity extends BaseActivity implements View.OnClickListener{

	private MyViewPage myViewPager;
	private MyGridView myAlipayGridView;
	private MyGridView myWeChatGridView;
	private MyGridView mRdoGridView;
	/**
	 * Holds the pages in ViewPager order: index 0 is Alipay, 1 is WeChat and 2 is rdo.
	 */
	private List<View> viewList;
	private RadioGroup rgTab;
	/**指示器图片*/
	private ImageView ivMoving;
	/**指示器图片宽度*/
	private int ivMovingW;
	/**上一次点击指示器的图片位置*/
	private int lastX = 0;
	/**
	 * Blocks a second Alipay payment while one is still running; it is set false on a grid click
	 * and set true again only in payFinish.
	 */
	private boolean isPayAble = true;
	
	private ChooseMoneyAdapter alipayAdapter,wechatAdapter,rdoAdapter;
	/**
	 * Created in onCreate and unregistered in onDestroy; it is registered for
	 * "pay_result_broadcast".
	 */
	private FinishActivityReceiver payReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_center_layout, true);
		setActivityTitle("选择充值方式");
		
	    // When getOperator returns 0, the rdo tab is shown and the screen splits into three tab
	    // widths; otherwise it splits into two. For example, on a 1080 px wide display the
	    // indicator is 360 px or 540 px wide.
	    if(ToolUtil.getOperator(this)==0){
			ivMovingW = getWindowManager().getDefaultDisplay().getWidth()/3;
			findViewById(R.id.rbHf).setVisibility(View.VISIBLE);
			findViewById(R.id.rdoline).setVisibility(View.VISIBLE);
		}else{
			ivMovingW = getWindowManager().getDefaultDisplay().getWidth()/2;
			findViewById(R.id.rbHf).setVisibility(View.GONE);
			findViewById(R.id.rdoline).setVisibility(View.GONE);
		}
		WechatPayTool.getInstance().init(this);//微信支付
		//注册支付结果返回广播
		payReceiver = new FinishActivityReceiver(this);
		BroadcastComm.rigisterReceiver(this, "pay_result_broadcast", payReceiver);
		
		viewList = new ArrayList<View>();
		// When the network closes, the listener calls loadingError again.
		setmListener(new MNetworkChangeListener());
		
		// These calls must stay in this order so that each page's index in viewList matches its
		// tab position.
		initAliPay();
		initWechatPay();
		initRdoPay();
		initCodePop();
		initTab();
		initViewPager();
		loadingError();
	}

	/**
	 * Both callbacks request all three fee lists. Each list fills its own adapter when it arrives,
	 * in whatever order the responses come back.
	 */
	private void loadingError(){
		LoadingErrorUtils.loadingError(this, (LinearLayout)findViewById(R.id.loadingError), (Button)findViewById(R.id.btnLoading),
				new LoadingErrorUtils.LoadingErrorListener() {
					@Override
					public void loadingSuccess() {
						getFeeList("alipay");
						getFeeList("wechat");
						getFeeList("rdo");
					}
					@Override
					public void loading() {
						getFeeList("alipay");
						getFeeList("wechat");
						getFeeList("rdo");
					}
				});
	}
	//支付宝支付
	private void initAliPay(){
		View view = LayoutInflater.from(this).inflate(R.layout.pay_gridview, null);
		myAlipayGridView = (MyGridView) view.findViewById(R.id.gridview);
		alipayAdapter = new ChooseMoneyAdapter(this);
		myAlipayGridView.setAdapter(alipayAdapter);
		myAlipayGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The check-and-clear happens on the UI thread, so two quick taps start only one
				// payment.
				if(isPayAble){
					isPayAble = false;
					alipayAdapter.setPosChecked(position);
					payAlipay(alipayAdapter.getItem(position));
				}
			}
		});
		viewList.add(view);
	}
	
	/**
	 * 获取计费列表
	 * @param type 计费类型
	 */
	private void getFeeList(final String type){
		// On a failure nothing happens and the adapter stays empty. The isEmpty checks in the tab
		// and page listeners then ask for the list again the next time that page is chosen.
		PayMoneyRequest request = new PayMoneyRequest();
		request.getFees(type,new DataLoadedListener() {

					@Override
					public void onSuccess(String code, String codemessge, int totalPage, Object datas) {
						// The type captured from the call picks which adapter gets the list, so a
						// response can never fill the wrong grid.
						List<MoneyData> list = (List<MoneyData>) datas;
						if("alipay".equals(type)){
							alipayAdapter.setDatas(list);
						}else if("wechat".equals(type)){
							wechatAdapter.setDatas(list);
						}else if("rdo".equals(type)){
							rdoAdapter.setDatas(list);
						}
					}
					@Override
					public void onSuccess(String code, String codemessge,
							Object datas) {}
					@Override
					public void onFailure(String code, String codemessge) {}
				});
	}
	
	private void payAlipay(MoneyData checkedMoney){
		AlipayTool pay = new AlipayTool(this);
		// The amount's id is used as the order id, and the same text is used for both subject and
		// body.
		pay.pay(checkedMoney.id, "米汤充值", "米汤充值", checkedMoney.money, new AlipayListener() {
			
			@Override
			public void payFinish(String resultCode, String resultMessge) {
				// isPayAble is reset before the result code is checked, so any result, including
				// ones not handled below, allows a new payment.
				isPayAble = true;
				if("9000".equals(resultCode)){//支付成功
					ToolUtil.Toast(PayCenterActivity.this, "充值成功,余额数值未改变请稍后手动刷新!");
					PayCenterActivity.this.finish();
				}else if("8000".equals(resultCode)){//正在确认
					ToolUtil.Toast(PayCenterActivity.this, "结果正在确认中,请稍后手动刷新确认!");
				}else if("6002".equals(resultCode)){//网络错误
					ToolUtil.Toast(PayCenterActivity.this, "网络连接失败!");
				}
			}
		});
	}
	
	//微信支付
	private void initWechatPay(){
		View view = LayoutInflater.from(this).inflate(R.layout.pay_gridview, null);
		myWeChatGridView = (MyGridView) view.findViewById(R.id.gridview);
		wechatAdapter = new ChooseMoneyAdapter(this);
		myWeChatGridView.setAdapter(wechatAdapter);
		myWeChatGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				wechatAdapter.setPosChecked(position);
				// Checks the package list before calling the WeChat SDK; without the client
				// installed, a toast is shown instead.
				if (isAppInstalled(PayCenterActivity.this, "com.tencent.mm")) {
					WechatPay(wechatAdapter.getItem(position));
				} else {
					ToolUtil.Toast(PayCenterActivity.this, "请安转6.0.2及以上版本微信客户端!");
				}
			}
		});
		viewList.add(view);
	}
	
	private void initRdoPay(){
		View view = LayoutInflater.from(this).inflate(R.layout.pay_gridview, null);
		mRdoGridView = (MyGridView) view.findViewById(R.id.gridview);
		rdoAdapter = new ChooseMoneyAdapter(this);
		mRdoGridView.setAdapter(rdoAdapter);
		mRdoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				rdoAdapter.setPosChecked(position);
				// goodsid is kept here and sent later as FeeId by orderMonthly.
				payId = rdoAdapter.getItem(position).goodsid;
				// The fee is sent as the order amount; getPayOrderInfo turns the int into a string
				// with money+"".
				getPayOrderInfo(rdoAdapter.getItem(position).id, "话费支付", rdoAdapter.getItem(position).fee);
			}
		});
		viewList.add(view);
	}
	
	private void getPayOrderInfo(String moneyId,String orderName,int money){
		PayOrderRequest request = new PayOrderRequest();
		request.getOder(moneyId,"rdo",orderName,money+"","6666", new DataLoadedListener() {
			@Override
			public void onSuccess(String code, String codemessge, int totalPage,
					Object datas) {}
			
			@Override
			public void onSuccess(String code, String codemessge, Object datas) {
				if(datas != null){
					// orderMonthly reads order.orderid, and the popup that leads to it opens only
					// after order has been set here.
					order  = (PayOrderInfo) datas;
					showCodePopUp(popCodeCheckView);
				}else{
					ToolUtil.Toast(PayCenterActivity.this, "订单生成失败!");
				}
			}
			
			@Override
			public void onFailure(String code, String codemessge) {
				ToolUtil.Toast(PayCenterActivity.this, "订单生成失败!");
			}
		});
	}

	
	/**
	 * 微信支付
	 */
	private void WechatPay(MoneyData checkedMoney){
		WechatPayTool.getInstance().pay(checkedMoney);
	}
		
	private void initViewPager(){
		myViewPager = (MyViewPage) findViewById(R.id.viewPager);
		// Pages come from viewList, which the three init methods have already filled.
		MyPagerAdapter pageAdapter = new MyPagerAdapter(viewList);
		myViewPager.setAdapter(pageAdapter);
		myViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {}
			@Override
			public void onPageSelected(int position) {
				if(position == 0){
					if(alipayAdapter.isEmpty()){getFeeList("alipay");}
					// Checking the radio button fires onCheckedChanged, which moves the indicator.
					// Its setCurrentItem call then points at the page already shown.
					rgTab.check(R.id.rbHotCommunity);
				}else if(position == 1){
					if(wechatAdapter.isEmpty()){getFeeList("wechat");}
					rgTab.check(R.id.rbReward);
				}
			}
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
	}
	
	public static void launchActivity(Context ctx) {
		Intent intent = new Intent(ctx, PayCenterActivity.class);
		ctx.startActivity(intent);
	}
	
	/**
	 * Set through setmListener in onCreate; only the close event reloads the fee lists.
	 */
	public class MNetworkChangeListener implements BaseActivity.NetworkChangeListener{
		@Override
		public void close() {
			loadingError();
		}

		@Override
		public void open() {}
		
	}
	
	private void initTab(){
		ivMoving = (ImageView) findViewById(R.id.iv_moving);
		// The indicator is sized to one tab, so its x offset for tab n is n times ivMovingW.
		ivMoving.getLayoutParams().width = ivMovingW;
		
		rgTab = (RadioGroup) findViewById(R.id.rgTab);
		rgTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId){
					case R.id.rbHotCommunity:
						myViewPager.setCurrentItem(0);
						if(alipayAdapter.isEmpty()){getFeeList("alipay");}
						// lastX is always 0, ivMovingW or 2*ivMovingW. The animation runs only
						// when the indicator actually moves. For example, with a width of 360,
						// going from the rdo tab to the first tab animates from 720 to 0.
						if(lastX != 0){
							itemMovingTo(lastX, 0);
						}
						lastX = 0;
						break;
					case R.id.rbReward:
						myViewPager.setCurrentItem(1);
						if(wechatAdapter.isEmpty()){getFeeList("wechat");}
						if(lastX != ivMovingW){
							itemMovingTo(lastX, ivMovingW);
						}
						lastX = ivMovingW;
						break;
					case R.id.rbHf:
						myViewPager.setCurrentItem(2);
						if(rdoAdapter.isEmpty()){getFeeList("rdo");}
						if(lastX != ivMovingW*2){
							itemMovingTo(lastX, ivMovingW*2);
						}
						lastX = ivMovingW*2;
						break;
				}
			}
		});
	}
	
	private void itemMovingTo(float lastX,float toX){
		TranslateAnimation anim = new TranslateAnimation(lastX,toX, 0, 0);
		long duration = 150;
		anim.setDuration(duration);
		// With fill-after the image stays at toX once the animation ends, so the next animation
		// starts from lastX, where the image already sits.
		anim.setFillEnabled(true);
		anim.setFillAfter(true);
		ivMoving.startAnimation(anim);
	}
	
	public boolean isAppInstalled(Context context, String packageName) {  
        PackageManager pm = context.getPackageManager();  
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);  
        List<String> pName = new ArrayList<String>();  
        if(null != pinfo){  
            for(int i=0;i<pinfo.size();i++){     
                String pn = pinfo.get(i).packageName;  
                pName.add(pn);     
            }     
        }  
        // Collects every installed package name and checks membership; if getInstalledPackages
        // returns null, the list stays empty and the result is false.
        return pName.contains(packageName);  
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers an activity destroyed before payReceiver was assigned.
		if(payReceiver != null){unregisterReceiver(payReceiver);}
	}
	
	
	///////////////////联通沃支付//////////////////
	
	private void initCodePop(){
		// The popup view is inflated once here and reused by every showCodePopUp call; its three
		// buttons send clicks to onClick.
		popCodeCheckView = getLayoutInflater().inflate(R.layout.layout_pop_codecheck, null);
		etWoPhoneNum = (EditText) popCodeCheckView.findViewById(R.id.etWoPhoneNum);
		etWoCode = (EditText) popCodeCheckView.findViewById(R.id.etWoCheckCode);
		tvWoGetVercode = (TextView) popCodeCheckView.findViewById(R.id.tvWoGetVercode);
		btWoCodeOK = (Button) popCodeCheckView.findViewById(R.id.btWoCodeOK);
		btWoCodeCancel = (Button) popCodeCheckView.findViewById(R.id.btWoCodeCancel);
		
		tvWoGetVercode.setOnClickListener(this);
		btWoCodeOK.setOnClickListener(this);
		btWoCodeCancel.setOnClickListener(this);
	}
	
	protected PopupWindow mCodePopupWindow;
	protected EditText etWoPhoneNum, etWoCode;
	protected TextView tvWoGetVercode;										// 获取验证码
	protected Button btWoCodeOK, btWoCodeCancel;
	/** 获取验证码认证POP */
	protected View popCodeCheckView;
	@SuppressWarnings("deprecation")
	protected void showCodePopUp(View v) {
		try {
			// -1 means MATCH_PARENT, so the popup covers the whole window.
			mCodePopupWindow = new PopupWindow (v, -1, -1);
			mCodePopupWindow.setFocusable(true);
			mCodePopupWindow.setOutsideTouchable(true);
			// A non-null background lets the popup close on an outside touch or the back key.
			mCodePopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mCodePopupWindow.showAtLocation(v, Gravity.TOP, 0, 0);
		} catch (Exception e) {
			Toast.makeText(this, "加载中……", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Fee id of the chosen rdo amount, set on a grid click and sent as FeeId.
	 */
	private String payId;
	/**
	 * Seconds left on the get-code countdown; updateTimer counts it down and puts it back to 60.
	 */
	private int getWoValidateCodeTime = 60;
	/**
	 * Order id returned by the get-code request and needed by checkVerCode; it stays empty until
	 * that request answers with code "0".
	 */
	private String oid = "" ;
	private PayOrderInfo order;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvWoGetVercode://获取验证码
			// A code is requested only when a phone number has been typed.
			String phone = etWoPhoneNum.getText().toString();
			if (StringUtil.isEmpty(phone)) {
				ToolUtil.Toast(this, "请输入手机号！");
			} else {
				orderMonthly("YOUR_SIGN_KEY", phone, payId, "314");
			}
			break;
		case R.id.btWoCodeOK:
			String vercode = etWoCode.getText().toString();
			if (StringUtil.isEmpty(vercode)) {
				ToolUtil.Toast(this, "请输入验证码！");
			} else {
				checkVerCode("YOUR_SIGN_KEY", vercode, oid,new RdoCheckVercodeRequest.RdoCheckVercodeListener() {
					@Override
					public void success(String retCode, String retData) {
						String retmsg = retData;
						// Only a return code of "0" closes the popup and the activity. Any other
						// code is shown together with the server message, or with a default text
						// when that message is empty.
						if ("0".equals(retCode)) {
							retmsg = "验证成功";
							dismissCodePopUp();
							PayCenterActivity.this.finish();
						} else if (StringUtil.isEmpty(retmsg)) {
							retmsg = "错误码：" + retCode + "," + "错误信息：验证失败";
						} else {
							retmsg = "错误码：" + retCode + "," + "错误信息：" + retmsg;
						}
						ToolUtil.Toast(PayCenterActivity.this, retmsg);
					}
					@Override
					public void fail(int statusCode, String statusMsg) {}
				});
			}
			break;
		case R.id.btWoCodeCancel:
			dismissCodePopUp();
			break;
		}

	}

	protected void dismissCodePopUp() {
		tvWoGetVercode.setText("60");
		etWoPhoneNum.setText("");
		etWoCode.setText("");
		tvWoGetVercode.setEnabled(true);
		tvWoGetVercode.setText("获取验证码");
		// Stops the countdown so that it does not keep changing the button after the popup closes.
		woCodeHandler.removeCallbacks(woCodeRunnable);
		if(mCodePopupWindow != null && mCodePopupWindow.isShowing()){mCodePopupWindow.dismiss();}
	}

	protected Handler woCodeHandler = new Handler();
	private Runnable woCodeRunnable = new Runnable() {
		@Override
		public void run() {
			// The runnable posts itself again before each update, so it ticks every second until
			// updateTimer removes it.
			woCodeHandler.postDelayed(woCodeRunnable, 1000);
			updateTimer();
		}
	};

	/**
	 * Starting from 60, the first tick shows 59 and the sixtieth shows 0. The next tick finds 0,
	 * removes the pending runnable, sets the count back to 60 and restores the label, so one
	 * countdown lasts about 61 seconds.
	 */
	private void updateTimer() {
		boolean changed = false;
		if (getWoValidateCodeTime > 0) {
			changed = true;
			getWoValidateCodeTime--;
			tvWoGetVercode.setText(String.valueOf(getWoValidateCodeTime));
			tvWoGetVercode.setEnabled(false);
			tvWoGetVercode.setSelected(true);
		}

		if (!changed) {
			woCodeHandler.removeCallbacks(woCodeRunnable);
			getWoValidateCodeTime = 60;
			tvWoGetVercode.setText("获取验证码");
			tvWoGetVercode.setEnabled(true);
			tvWoGetVercode.setSelected(false);
		}

	}

	/**
	 * 沃支付-开始包月
	 * 
	 * @param key
	 * @param phoneNum
	 * @param feeid
	 * @param channelid
	 */
	private void orderMonthly(String key, String phoneNum, String feeid, String channelid) {
		// The countdown starts and the button is disabled before the request goes out, which
		// blocks repeated requests while waiting.
		woCodeHandler.postDelayed(woCodeRunnable, 100);
		tvWoGetVercode.setText("60");
		tvWoGetVercode.setEnabled(false);
		tvWoGetVercode.setSelected(true);
		RequestParams params = new RequestParams();
		String time = ToolUtil.getTime();
		params.put("Mobile", phoneNum);
		params.put("FeeId", feeid);
		params.put("ChannelId", channelid);
		params.put("MyOrderId", order.orderid);
		params.put("Time", time);
		// The signature is the lowercase MD5 of the fields joined by "#" in a fixed order: mobile,
		// fee id, channel id, order id, time and key. For example, with values P, F, C, O, T and K
		// the hashed text is "P#F#C#O#T#K".
		String md5Str = phoneNum + "#" + feeid + "#" + channelid + "#" + order.orderid + "#"+ time + "#" + key;
		String sign = ToolUtil.getMD5(md5Str.getBytes()).toLowerCase();
		params.put("Sign", sign);
		RdoGetVercodeRequest.getInstance().post(HttpComm.CONN_RDO_GETVERCODE, params, new RdoGetVercodeRequest.RdoGeVercodeListener() {
			@Override
			public void success(String retCode, String orderId, String retData) {
				String retmsg = retData;
				if ("0".equals(retCode)) {
					retmsg = "验证码下发成功";
					// Keeps the returned order id so that the later code check refers to this
					// request.
					oid = orderId;
				} else if (StringUtil.isEmpty(retmsg)) {
					retmsg = "错误码：" + retCode + "," + "错误信息：验证码下发失败";
					// On a non-zero code the countdown stops and the button works again, so the
					// user can ask for a new code at once.
					tvWoGetVercode.setText("60");
					tvWoGetVercode.setEnabled(true);
					tvWoGetVercode.setText("获取验证码");
					woCodeHandler.removeCallbacks(woCodeRunnable);
				} else {
					retmsg = "错误码：" + retCode + "," + "错误信息：" + retmsg;
					tvWoGetVercode.setText("60");
					tvWoGetVercode.setEnabled(true);
					tvWoGetVercode.setText("获取验证码");
					woCodeHandler.removeCallbacks(woCodeRunnable);
				}
				ToolUtil.Toast(PayCenterActivity.this, retmsg);
			}
			@Override
			public void fail(int statusCode, String statusMsg) {}
		});
	}

	/**
	 * 沃支付-验证验证码
	 * 
	 * @param key
	 * @param verCode
	 * @param orderid
	 * @param listener
	 */
	private void checkVerCode(String key, String verCode, String orderid,RdoCheckVercodeRequest.RdoCheckVercodeListener listener) {
		String time = ToolUtil.getTime();
		RequestParams params = new RequestParams();
		params.put("OrderId", orderid);
		params.put("Paymentcodesms", verCode);
		params.put("Time", time);
		// This signature covers only the order id, the entered code, the time and the key, joined
		// by "#" in that order and hashed the same way as in orderMonthly.
		String md5Str = orderid + "#" + verCode + "#" + time + "#" + key;
		String sign = ToolUtil.getMD5(md5Str.getBytes()).toLowerCase();
		params.put("Sign", sign);
		// The caller's listener gets the server reply directly.
		RdoCheckVercodeRequest.getInstance().post(HttpComm.CONN_RDO_SUBCODE, params, listener);
	}
}
