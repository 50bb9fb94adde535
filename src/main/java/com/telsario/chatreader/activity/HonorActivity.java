/*
 * Shows a list of HonorBean rows built locally in initData, with a footer that shows the current
 * date as the update time, and closes when the back arrow is tapped. onCreate runs initView before
 * initData, because initData hands its list to the adapter that initView creates.
 */
package com.telsario.chatreader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telsario.chatreader.R;
import com.telsario.chatreader.adapter.HonorAdapter;
import com.telsario.chatreader.bean.HonorBean;
import com.telsario.pzlibrary.utils.ToolUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 荣耀
 *
 */
public class HonorActivity extends BaseActivity implements View.OnClickListener{
	private View footview;	//列表底部视图，用于显示更新时间
	private TextView tv_time;
	private ImageView iv_back;
	private ListView honorList;
	private HonorAdapter honorAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_honor,false);
		initView();
		initListeners();
		initData();
	}

	private void initView() {
		ivBack.setImageResource(R.drawable.arrow_red_left);
		TextView tv_title=(TextView) findViewById(R.id.tv_title);
		tv_title.setText("赏金荣誉");
		iv_back=(ImageView) findViewById(R.id.iv_back);
		honorList=(ListView) findViewById(R.id.honorList);
		honorAdapter=new HonorAdapter(this);
		
		// Inflated without a parent and added as a selectable footer with no data object. It is
		// added before setAdapter, which older Android list views require.
		footview=LayoutInflater.from(this).inflate(R.layout.honor_footview,null);
		tv_time=(TextView) footview.findViewById(R.id.tv_time);
		// The date is read once, when the screen is created, not when the list changes.
		tv_time.setText("更新时间  "+ToolUtil.getCurrentTimeTransToYMD());
		honorList.addFooterView(footview,null,true);
		honorList.setAdapter(honorAdapter);
	}
	
	private void initListeners() {
		iv_back.setOnClickListener(this);
	}
	
	private void initData() {
		// The same instances are added more than once: 19 entries are built from nine objects, and
		// honorBean1 through honorBean5 repeat.
		List<HonorBean> honorBeans=new ArrayList<HonorBean>();
		HonorBean honorBean1=new HonorBean(0,"盟主",10,3);
		HonorBean honorBean2=new HonorBean(1,"《三体》",10,4);
		HonorBean honorBean6=new HonorBean(2,"《三体》",10,4);
		HonorBean honorBean3=new HonorBean(3,"宗师",8,1);
		HonorBean honorBean4=new HonorBean(3,"护法",5,6);
		HonorBean honorBean5=new HonorBean(2,"《三体》",2,4);
		HonorBean honorBean7=new HonorBean(2,"《三体》",1,4);
		HonorBean honorBean8=new HonorBean(2,"《三体》",10,4);
		HonorBean honorBean9=new HonorBean(3,"执事",2,6);
		honorBeans.add(honorBean1);
		honorBeans.add(honorBean2);
		honorBeans.add(honorBean3);
		honorBeans.add(honorBean4);
		honorBeans.add(honorBean5);
		honorBeans.add(honorBean6);
		honorBeans.add(honorBean7);
		honorBeans.add(honorBean8);
		honorBeans.add(honorBean9);
		honorBeans.add(honorBean1);
		honorBeans.add(honorBean2);
		honorBeans.add(honorBean3);
		honorBeans.add(honorBean4);
		honorBeans.add(honorBean5);
		honorBeans.add(honorBean1);
		honorBeans.add(honorBean2);
		honorBeans.add(honorBean3);
		honorBeans.add(honorBean4);
		honorBeans.add(honorBean5);
		honorAdapter.update(honorBeans);
	}
	
	/**
	 * Starts this screen from any Context with no extras.
	 */
	public static void LauncherActivity(Context ctx){
		Intent intent=new Intent(ctx,HonorActivity.class);
		ctx.startActivity(intent);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_back:	//点击了返回的箭头
			finish();
			break;
		}
	}
}
