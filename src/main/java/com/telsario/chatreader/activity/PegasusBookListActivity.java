/*
 * Lists the book records returned by PegasusBookRecordDao, showing each book's title, author and
 * latest chapter name. onCreate loads the records once into the public field list, and the inner
 * MyAdapter reads that same field for its count and rows, so a replaced list appears only after
 * notifyDataSetChanged. A tap toasts the record's detailUrl and a long press toasts its readUrl.
 */
package com.telsario.chatreader.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telsario.chatreader.R;
import com.telsario.chatreader.bean.PegasusBookdetail;
import com.telsario.chatreader.dao.PegasusBookRecordDao;
import com.telsario.pzlibrary.utils.ToolUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 飞马书籍记录的列表activity
 */
public class PegasusBookListActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
	private Activity mActivity;
	private Context mCxt;
	/**
	 * Starts empty and is replaced in onCreate by the DAO result; the adapter and both click
	 * handlers index into it by list position.
	 */
	public List<PegasusBookdetail> list = new ArrayList<PegasusBookdetail>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pegasus_list, true);
		
		mActivity = this;
		mCxt = this;
		
		// Loaded before the adapter is attached, so the first layout already sees the records.
		list = PegasusBookRecordDao.getInstance(mActivity).getAllBook();
		
		ListView lv = (ListView) findViewById(R.id.list);
		lv.setOnItemClickListener(this);
		lv.setOnItemLongClickListener(this);
		MyAdapter madapter = new MyAdapter();
		lv.setAdapter(madapter);
		madapter.notifyDataSetChanged();
		
	}
	
    public class MyAdapter extends BaseAdapter {
        
        @Override
        public int getCount() {
            return list.size();
        }
        
        @Override
        public PegasusBookdetail getItem(int position) {
            return list.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            return 0;
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are inflated once and their views cached in the ViewHolder tag; no image is set
            // on ivHead in this method.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mCxt)
                        .inflate(R.layout.layout_pegasus_item, null);
                holder.ivHead = (ImageView) convertView.findViewById(R.id.ivCover);
                holder.tvName = (TextView) convertView.findViewById(R.id.tvTitle);
                holder.tvAuthor = (TextView) convertView.findViewById(R.id.tvAuthor);
                holder.tvLastChapter = (TextView) convertView.findViewById(R.id.tvLastChapter);
                
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            PegasusBookdetail data = getItem(position);
            holder.tvName.setText(data.title);
            holder.tvAuthor.setText(data.author);
            // Every record needs a non-null latest_chapter, or this line throws
            // NullPointerException while the row is drawn.
            holder.tvLastChapter.setText(data.latest_chapter.cname);

            return convertView;
        }
        
        class ViewHolder {
            ImageView ivHead;
            TextView tvName;
            TextView tvAuthor;
            TextView tvLastChapter;
        }
    }

	public static void LauncherActivity(Context ctx) {
		 Intent intent = new Intent(ctx, PegasusBookListActivity.class);
		 ctx.startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		ToolUtil.Toast(mActivity, "阅读地址：" +  list.get(position).readUrl);
		// Returning false reports the long press as not consumed.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ToolUtil.Toast(mActivity, "详情地址：" +  list.get(position).detailUrl);
	}
}
