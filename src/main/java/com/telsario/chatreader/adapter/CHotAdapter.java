/*
 * Shows up to four hot community topics, each with a cover image cut to a fixed width-to-height
 * ratio, a title and a participant count. The constructor derives the target size from the screen
 * width and a 90dp height. getView loads each cover through the shared ImageLoader and, when the
 * bitmap arrives, crops its top to that ratio before putting it in the row's ImageView. Data is
 * replaced with setData or appended with addData, and getDatas returns the list the adapter
 * currently holds.
 */
package com.telsario.chatreader.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsario.chatreader.R;
import com.telsario.chatreader.bean.Recomment;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 功能说明：社区，评论，热门话题adapter
 *
 */
public class CHotAdapter extends BaseAdapter {
	private Activity mContext;
	private List<Recomment> datalist;
	/**
	 * Defaults only; the constructor overwrites both from the display and dpToPx.
	 */
	private int imgW = 200;
	private int imgH = 80;
	
	
	@SuppressWarnings("deprecation")
	public CHotAdapter(Activity ctx, List<Recomment> datalist) {
		this.mContext = ctx;
		this.datalist = datalist;
		// imgW is half of the screen width minus dpToPx(30). For example, a width of 1080 and a
		// dpToPx result of 90 give (1080 - 90) / 2 = 495.
		imgW = (int)((ctx.getWindowManager().getDefaultDisplay().getWidth() - ToolUtil.dpToPx(ctx, 30)) / 2F) ;
		// Only the ratio imgH / imgW is used, in the crop inside getView.
		imgH = ToolUtil.dpToPx(ctx, 90);
	}
	public void setData(List<Recomment> datalist){
		// Keeps the caller's list itself, so later addData calls add into it; a null list makes
		// getCount return 0.
		this.datalist = datalist;
		notifyDataSetChanged();
	}
	/**
     * 添加数据
     * @param datas
     */
    public void addData(List<Recomment> datas){
        if(datalist == null){
            datalist = new ArrayList<Recomment>();
        }
        datalist.addAll(datas);
        notifyDataSetChanged();
    }
    /**
     * 获取所有的datas
     * @return
     */
    public List<Recomment> getDatas(){
        return datalist;
    }
	@Override
	public int getCount() {
		int count = 0;
		if (datalist != null) {
			// Caps rows at four whatever the list length, so seven topics show as four.
			count = (datalist.size() < 4 ? datalist.size() : 4);
		}
		return count;
	}

	@Override
	public Recomment getItem(int position) {
		// Returns null when there is no list; with a list, an index past its end throws.
		return datalist != null ? datalist.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.community_hot_item, null);
			vh = new ViewHolder();
			vh.ivCovert = (ImageView) convertView.findViewById(R.id.ivCover);
			vh.tvBookName = (TextView) convertView.findViewById(R.id.tvBookName);
			vh.tvCount = (TextView) convertView.findViewById(R.id.tvCount);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		if (datalist != null) {
			final ViewHolder holder = vh;
			// The callbacks write into the holder captured here, and the cover changes only when
			// the load fails or completes.
			ImageLoader.getInstance().loadImage(datalist.get(position).large_cover, new ImageLoadingListener() {
                
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    
                }
                
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // A failed load shows the default community image.
                    holder.ivCovert.setImageResource(R.drawable.community_defualt);
                }
                
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if(loadedImage != null){
                        // The top of the image is cropped to the imgW:imgH ratio. For example,
                        // width 600, imgH 270 and imgW 495 give h = 162000 / 495 = 327. h is kept
                        // between 1 and the bitmap height, which createBitmap requires.
                        int h = Math.max(1, Math.min(loadedImage.getWidth()*imgH/imgW, loadedImage.getHeight()));
                        // The crop starts at the top-left corner and keeps the full width.
                        Bitmap bm = Bitmap.createBitmap(loadedImage, 0, 0, loadedImage.getWidth(), h);
                        holder.ivCovert.setImageBitmap(bm);
                    }
                }
                
                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    
                }
            });
			vh.tvBookName.setText(datalist.get(position).title);
			vh.tvCount.setText(datalist.get(position).hits + "人参与");
		}
		return convertView;
	}

	class ViewHolder {
		ImageView ivCovert;
		TextView tvBookName;
		TextView tvCount;
	}
}
