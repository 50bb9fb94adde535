/*
 * Binds the featured list, where each row shows a book's title, author, description, counters,
 * tags, reward total, reward-giver avatars when known, and a cover with a blurred copy behind it.
 * getView fills rows from datalist through a ViewHolder and stores the row position as a tag on
 * each clickable view; the shared clickListener reads that tag back to find the book. Taps open
 * the community or reward screens, or call fav to toggle the book on the shelf; fav's server
 * replies update the book and the local BookShelfDao, then redraw the list. Reward lists and
 * blurred backgrounds are fetched while rows are bound and written back to the book or to the
 * image cache.
 */
package com.telsario.chatreader.adapter;

import com.telsario.chatreader.http.HttpComm;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.support.v4.util.ArrayMap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsario.chatreader.ChatReaderApplication;
import com.telsario.chatreader.R;
import com.telsario.chatreader.activity.CommunityCenterActivity;
import com.telsario.chatreader.activity.RewardListActivity;
import com.telsario.chatreader.bean.BookInfo;
import com.telsario.chatreader.bean.Recomment;
import com.telsario.chatreader.bean.RewardData;
import com.telsario.chatreader.bean.UserInfo;
import com.telsario.chatreader.dao.BookShelfDao;
import com.telsario.chatreader.http.request.BookmarkAddRequest;
import com.telsario.chatreader.http.request.BookmarkDeleteRequest;
import com.telsario.chatreader.http.request.ProductDetailRequest;
import com.telsario.chatreader.http.request.RewardListRequest;
import com.telsario.chatreader.utils.BroadcastComm;
import com.telsario.chatreader.utils.FastBlur;
import com.telsario.chatreader.utils.ImageDownLoader;
import com.telsario.chatreader.utils.ImageTools;
import com.telsario.pzlibrary.utils.BitmapUtil;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 精选页面
 */
public class ChoicenessAdapter extends BaseAdapter  implements AbsListView.OnScrollListener{

	/**
	 * Used for inflating rows, reading the window width, showing toasts and launching the
	 * community and reward screens.
	 */
	private Activity mContext;
	/**
	 * May be null: getCount then reports zero, but getView, fav and clickListener index it
	 * directly and expect it to be set.
	 */
	private List<Recomment> datalist;
	/**
	 * The local shelf table decides both the star icon and whether fav adds or removes the book.
	 */
	private BookShelfDao bookShelfDao;
	// listview 引用
	private ListView xList;

	/**
	 * One shared LayoutParams for every reward avatar: a 24dp square with a 10dp left margin.
	 */
	private LinearLayout.LayoutParams headLp;
	
	private int imgW;
	private int imgH;
	
	/**
	 * Caches the avatar layout and the image size used to shape blurred backgrounds. imgW is the
	 * display width minus 32 and imgH is 167, both converted by ToolUtil.dpToPx. Only their ratio
	 * is used, in ImageAsynTask.
	 */
	public ChoicenessAdapter(Activity ctx, List<Recomment> datalist,ListView xList) {
		this.mContext  = ctx;
		this.datalist = datalist;
		this.xList = xList;
		bookShelfDao = BookShelfDao.getInstance(mContext);
		headLp = new LinearLayout.LayoutParams(ToolUtil.dpToPx(mContext, 24), ToolUtil.dpToPx(mContext, 24));
		headLp.leftMargin = ToolUtil.dpToPx(mContext, 10);
		imgW = mContext.getWindowManager().getDefaultDisplay().getWidth() - ToolUtil.dpToPx(mContext, 32);
		imgH = ToolUtil.dpToPx(mContext, 167);
		imageDownloader = new ImageDownLoader(ctx);
	}
	/**
	 * Keeps the given list reference rather than a copy. A null list is allowed and shows nothing.
	 */
	public void setData(List<Recomment> datalist){
		this.datalist = datalist;
		notifyDataSetChanged();
	}
	/**
	 * Creates the list when none exists. datas itself must be non-null, since addAll is called on
	 * it.
	 */
	public void addData(List<Recomment> datas){
		if(this.datalist == null)
			this.datalist = new ArrayList<Recomment>();
		this.datalist.addAll(datas);
		notifyDataSetChanged();
	}
	public List<Recomment> getDatas(){
		return this.datalist;
	}
	@Override
	public int getCount() {
		return datalist != null?datalist.size():0;
	}

	@Override
	public Recomment getItem(int position) {
		return datalist != null?datalist.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// Listeners are attached only when a row is inflated. Recycled rows keep them and only get
		// new position tags below.
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.choiceness_list_item, null);
			vh = new ViewHolder();
			vh.ivBook = (ImageView) convertView.findViewById(R.id.ivBook);
			vh.ivTop = (ImageView) convertView.findViewById(R.id.ivTop);
			vh.tvBookName = (TextView) convertView.findViewById(R.id.tvBookName);
			vh.tvAuthor = (TextView) convertView.findViewById(R.id.tvAuthor);
			vh.tvDesc = (TextView) convertView.findViewById(R.id.tvDes);
			vh.tvShare = (TextView) convertView.findViewById(R.id.tvShare);
			vh.tvFav = (TextView) convertView.findViewById(R.id.tvFav);
			vh.tvComment = (TextView) convertView.findViewById(R.id.tvComment);
			vh.tvEarn = (TextView) convertView.findViewById(R.id.tvEarn);
			vh.ivSellType = (ImageView) convertView.findViewById(R.id.ivSellType);
			vh.llCategory = (LinearLayout) convertView.findViewById(R.id.llCategory);
			vh.llfans = (LinearLayout) convertView.findViewById(R.id.llfans);
			vh.rlfans = (RelativeLayout) convertView.findViewById(R.id.rlfans);
			vh.line = convertView.findViewById(R.id.lastView);
			
			
			vh.rlfans.setOnClickListener(clickListener);
			vh.tvFav.setOnClickListener(clickListener);
			vh.tvComment.setOnClickListener(clickListener);
			
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		final Recomment book = datalist.get(position);
		// Only the last row shows the bottom line view; with 5 books, only position 4 does.
		if(position == (datalist.size() - 1))
			vh.line.setVisibility(View.VISIBLE);
		else
			vh.line.setVisibility(View.GONE);
		// The Integer position tags are rewritten on every bind, so a recycled view always points
		// at the book it now shows.
		vh.tvFav.setTag(position);
		vh.rlfans.setTag(position);
		vh.tvComment.setTag(position);
		
		vh.tvBookName.setText(book.title);
		vh.tvAuthor.setText(book.author);
		
		vh.tvDesc.setTag(position);
		vh.tvDesc.setText(book.rec_description);

		vh.tvDesc.setOnClickListener(clickListener);
		
		vh.tvShare.setText(book.hits+"");
		vh.tvShare.setTag(position);
		vh.tvShare.setOnClickListener(clickListener);
		vh.tvFav.setText(book.fav_count+"");
		vh.tvComment.setText(book.comment_count+"");
		
		// The reward total is formatted through FormetFileSize, for example 12345 becomes the
		// two-decimal ten-thousands form.
		vh.tvEarn.setText(FormetFileSize(book.rewardfee));
		
		ImageLoader.getInstance().displayImage(book.rec_cornermark,vh.ivSellType);
		// The star is red when the novel is in the local shelf table, whatever fav_count says.
		if(bookShelfDao.isExistBook(book.novelid)){
			vh.tvFav.setCompoundDrawablesWithIntrinsicBounds(R.drawable.star_red, 0, 0, 0);
		}else{
			vh.tvFav.setCompoundDrawablesWithIntrinsicBounds(R.drawable.start_normal, 0, 0, 0);
		}
		setImageBg(mContext,vh.ivBook, vh.ivTop, book.large_cover,position);
		// A recycled row still holds the previous book's tag views, so they are cleared before
		// adding new ones.
		vh.llCategory.removeAllViews();
		if(StringUtil.isNotBlank(book.tags)){
			// Splits on semicolons, so "a;b;c" gives three tags. Pattern.split drops trailing
			// empty strings, so "a;b;" gives two.
			Pattern p = Pattern.compile("[;]"); 
			String[] tagArr = p.split(book.tags);
			if(tagArr != null && tagArr.length > 0){
				// The same dimension serves as the left and right margin of each tag.
				int top = mContext.getResources().getDimensionPixelSize(R.dimen.tv_padingTop);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.leftMargin = top;
				lp.rightMargin = top;
				for(int i=0;i<tagArr.length;i++){
					TextView tv = new TextView(mContext);
					tv.setBackgroundResource(R.drawable.round_white_tag_bg);
					tv.setPadding(5, 2, 5, 2);
					tv.setTextColor(0xff9b9b9b);
					tv.setText(tagArr[i]);
					tv.setTextSize(14);
					tv.setGravity(Gravity.CENTER);
					vh.llCategory.addView(tv, lp);
					
				}
			}
		}

		// Avatars are rebuilt on every bind for the same recycling reason as the tags.
		vh.llfans.removeAllViews();
		vh.llfans.setTag(position);
		vh.llfans.setOnClickListener(clickListener);
		// Asks for the first page of three givers. ChatReaderApplication.userInfo must be set
		// here. If the request fails, rewardList stays null and the next bind asks again. An empty
		// list stops further requests and shows no avatars.
		if(book.rewardfee>0 && book.rewardList==null){//有打赏金额，打赏列表为null,查询打赏人列表
			RewardListRequest request = new RewardListRequest();
			RequestParams params = new RequestParams();
			params.put("NovelId",book.novelid);
			params.put("UN",ChatReaderApplication.userInfo.username);
			params.put("pageIndex",1);
			params.put("pagesize",3);
			request.get(HttpComm.NOVEL_REWARD_RANK_URL,params,new RewardListRequest.RewardListListener() {
				
				@Override
				public void success(int statusCode, List<RewardData> list, int totalPage) {
					// Writes to the book this row was bound to, even if setData has replaced
					// the list since.
					book.rewardList  = list;
					notifyDataSetChanged();
				}
				
				@Override
				public void fail(int statusCode, String statusMsg) {
					
				}
			});
		}else if(book.rewardList!=null && book.rewardList.size()>0){//有打赏列表，初始化打赏界面
			// One ImageView per giver, each tagged with its RewardData.
			for(int i=0;i<book.rewardList.size();i++){
				ImageView head = new ImageView(mContext);
				head.setTag(book.rewardList.get(i));
				ImageTools.setHeadImage(head,book.rewardList.get(i).getIcon());
				vh.llfans.addView(head,headLp);
			}
		}
		return convertView;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Views without a tag are ignored. Any tag present must be an Integer position.
			if(v.getTag() != null){
				int position = (Integer) v.getTag();
				switch(v.getId()){
				case R.id.tvDes:
				case R.id.tvShare:
				case R.id.tvComment:
					CommunityCenterActivity.luanchActivity(mContext, datalist.get(position).authorid, datalist.get(position).novelid);
					break;
				case R.id.tvFav:
					fav(position);
					break;
				case R.id.rlfans:
				case R.id.llfans:
					// Books with no rewards open nothing from the reward area.
					if(datalist.get(position).rewardfee!=0){
						RewardListActivity.LaunchActivityByNovel(mContext,datalist.get(position).novelid);
					}
					break;
				}
				
			}
			
		}
	};
	
	/**
	 * 加入/移除书架
	 * @param position
	 */
	private void fav(final int position){
		// Toggles shelf membership based on the local table. Removal updates the server first; the
		// local row, the count and the broadcast follow only on success. novelid must parse as an
		// int, or parseInt throws NumberFormatException. The replies act on the book tapped, even if
		// setData has replaced the list since.
		final Recomment book = datalist.get(position);
		if(bookShelfDao.isExistBook(datalist.get(position).novelid)){
			List<Map<String, Integer>> list = new ArrayList<Map<String,Integer>>();
			Map<String, Integer> map = new ArrayMap<String, Integer>();
			// batchDelete takes a list of maps, each holding one novelid, so a single book is sent
			// as a one-element list.
			map.put("novelid", Integer.parseInt(datalist.get(position).novelid));
			list.add(map);
			BookmarkDeleteRequest.getInstance().batchDelete(list, new BookmarkDeleteRequest.BookmarkDeleteListener() {
				@Override
				public void success(int statusCode, String statusMsg) {
					// Removes the local row for this novel under the current user's id.
					bookShelfDao.delete(book.novelid,ChatReaderApplication.userInfo.id+"");
					
					int fav = book.fav_count;
					// The count never goes below zero; a count of 0 stays 0.
					if(fav > 0)
						book.fav_count = --fav;
					//同步书架页面
					BroadcastComm.sendBookshelfChangeBroadCast(mContext, book.novelid, -1, "ChoicenessFragment");
					notifyDataSetChanged();
				}

				@Override
				public void fail(int statusCode, String statusMsg) {
					ToolUtil.Toast(mContext,statusMsg);
				}
			});
		}else{
			// On success the count rises by one, but the row is redrawn only once getBookDetail
			// has stored the book, which also turns the star red.
			BookmarkAddRequest.getInstance().addBookmark(Integer.parseInt(datalist.get(position).novelid), 0, 0, 0,new BookmarkAddRequest.BookmarkAddListener() {
				@Override
				public void success(int statusCode, String statusMsg) {
					book.fav_count = book.fav_count + 1;
					getBookDetail(book.novelid);
				}
				@Override
				public void fail(int statusCode, String statusMsg) {
					ToolUtil.Toast(mContext,statusMsg);
				}
			});
		}
	}
	/**
	 * 获取书籍信息
	 */
	private void getBookDetail(String bid){
		// UN falls back to an empty string when no user is set, while the success path reads
		// userInfo fields directly.
		final UserInfo user = ChatReaderApplication.userInfo;
		RequestParams params = new RequestParams();
		params.put("UN",user != null?user.username:"");
		params.put("novelid",bid);
		ProductDetailRequest.getInstance().get(HttpComm.BOOK_DETAIL_URL,params, new ProductDetailRequest.ProductDetailListener() {
			@Override
			public void success(int statusCode, BookInfo data) {
				if(data == null)
					ToolUtil.Toast(mContext,"无法获取书本信息");
				else{
					data.userId = ChatReaderApplication.userInfo.id+"";
					data.userName = ChatReaderApplication.userInfo.username;
					// Once stored, isExistBook returns true for this novel, so the redraw that
					// follows shows the red star.
					bookShelfDao.insertOrUpdateBook(data);
					notifyDataSetChanged();
					BroadcastComm.sendBookshelfChangeBroadCast(mContext, data.id, -1, "ChoicenessFragment");
				}
					
			}
			
			@Override
			public void fail(int statusCode, String statusMsg) {
				ToolUtil.Toast(mContext,"statusCode:"+statusCode+";statusMsg:"+statusMsg);
			}
		});
	}
	/**
	 * Values below 10000 print as they are. Below 100000000 they are divided by 10000, and above
	 * that by 100000000, with "#.00" giving two decimals. For example, 12345 gives "1.23" and
	 * 150000000 gives "1.50", each with its unit suffix.
	 */
	public String FormetFileSize(long fileS) {// 格式化米粒数量
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		if (fileS < 10000) {
			fileSizeString = fileS + "米粒";
		} else if (fileS < 100000000) {
			fileSizeString = df.format((double) fileS / 10000) + "万米粒";
		} else  {
			fileSizeString = df.format((double) fileS / 100000000)+"亿米粒";
		} 
		return fileSizeString;
	}
	private ImageDownLoader imageDownloader;
	public void setImageBg(Context ctx,final ImageView ivBook,final ImageView iv,final String url,final int position) {
		// The memory cache holds the already blurred background, keyed by the cover URL. A hit
		// skips the blur task entirely. The tag holds the cover the row shows now.
		iv.setTag(url);
		Bitmap gsBm = imageDownloader.showCacheBitmap(url);
        if (gsBm != null) {
        	iv.setBackgroundDrawable(BitmapUtil.getDrawable(gsBm));
        	ImageLoader.getInstance().displayImage(url, ivBook);
        }else{
        	ImageLoader.getInstance().displayImage(url, ivBook, new ImageLoadingListener() {

    			@Override
    			public void onLoadingStarted(String imageUri, View view) {
    				// Only an empty background gets the default, so a recycled row keeps its
    				// previous blur until a new one arrives.
    				if(iv.getBackground() == null)
    					iv.setBackgroundResource(R.drawable.gs_defualt_bg);
    				ivBook.setImageResource(R.drawable.book_default);
    			}
    			
    			@Override
    			public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
    				if(iv.getBackground() == null)
    					iv.setBackgroundResource(R.drawable.gs_defualt_bg);
    				ivBook.setImageResource(R.drawable.book_default);
    			}
    			
    			@Override
    			public void onLoadingComplete(String imageUri, View view, Bitmap bm) {
    				// A decoded cover is handed to ImageAsynTask, which crops, shrinks and blurs
    				// it off the main thread.
    				if(bm == null){
    					iv.setBackgroundResource(R.drawable.gs_defualt_bg);
    					ivBook.setImageResource(R.drawable.book_default);
    				}else{
    					ImageAsynTask task = new ImageAsynTask(iv,bm,url);
    					task.execute(1);
    				}
    			}
    			
    			@Override
    			public void onLoadingCancelled(String imageUri, View view) {
    				
    			}
    		});
        }
	}
	class BgBitmap{
		String url;
		Bitmap bm;
		String key;
	}


	
	class ViewHolder {
		ImageView ivSellType;
		ImageView ivBook;//封面
		ImageView ivTop;
		TextView tvBookName;//书名
		TextView tvAuthor;//作者
		TextView tvDesc;//描述
		TextView tvShare;//分享
		TextView tvFav;//喜欢
		TextView tvComment;//评论
		TextView tvEarn;
		LinearLayout llCategory;
		LinearLayout llfans;
		RelativeLayout rlfans;
		
		View line;
		
	}
	
	/**
	 * Keeps the middle three quarters of the height, dropping an eighth at the top and at the
	 * bottom, and scales that strip to width by height. For example, a 400x600 bitmap is cut to
	 * 400x450 from y=75, then scaled to 100x150 when asked for 100x150. On any exception the
	 * source bitmap is returned unchanged.
	 */
	public static Bitmap transImage(Bitmap bm,int width,int height){
		Bitmap bitmap = null;
		 try{
			 int bitmapWidth = bm.getWidth();
			 int bitmapHeight = bm.getHeight() - bm.getHeight()/4;
			// 设置想要的大小
			 int newWidth = width;
			 int newHeight = height;
			 // 计算缩放比例
			 float scaleWidth = ((float) newWidth) / bitmapWidth;
			 float scaleHeight = ((float) newHeight) / bitmapHeight;
			 // 取得想要缩放的matrix参数
			 Matrix matrix = new Matrix();
			 matrix.postScale(scaleWidth, scaleHeight);
			 // 得到新的图片
			 bitmap = Bitmap.createBitmap(bm, 0, bm.getHeight()/8, bitmapWidth, bitmapHeight, matrix, false);
		 }catch(Exception ex){
			 bitmap = bm;
			 ex.printStackTrace();
		 }
		return bitmap;
	}
	/**
	 * 设置背景
	 * @param bkg
	 * @param h
	 * @return
	 */
	public Bitmap blur(Bitmap bkg, float h) {
		// Creates a bitmap as wide as bkg and h pixels tall, then draws bkg at its top-left
		// corner, so rows below h are cut off. The result is blurred with radius 15.
		float radius = 15;
		Bitmap overlay = Bitmap.createBitmap(bkg.getWidth(), (int) h,
				Bitmap.Config.ARGB_8888);
		int top = (bkg.getHeight() - (int) h) / 4;
		Canvas canvas = new Canvas(overlay);
		canvas.translate(0, 0);
		canvas.drawBitmap(bkg, 0, 0, null);
		overlay = FastBlur.doBlur(overlay, (int) radius, true);
		return overlay;
	}
	/**
	 * Holds the cover bitmap, the background view to update and the cover URL used both to check
	 * the view's tag and as the cache key.
	 */
	private class ImageAsynTask extends AsyncTask<Integer, Integer, Bitmap>{
		private Bitmap bm;
		private ImageView ivBg;
		private String url;
		
		public ImageAsynTask(ImageView iv,Bitmap bm,String url){
			this.bm = bm;
			this.ivBg = iv;
			this.url = url;
		}
		@Override
		protected Bitmap doInBackground(Integer... params) {
			if(bm == null)
				return null;
			// Both targets are a quarter of the source size, so a 400x600 cover becomes a 100x150
			// crop.
			Bitmap b = transImage(bm, bm.getWidth()/4, bm.getHeight()/4);
			// The height keeps the row's imgH:imgW proportion at the shrunk width. The arithmetic
			// is integer before it is stored as a float: with width 100, imgH 500 and imgW 1000,
			// the height is 50.
			float hei = b.getWidth()*imgH/imgW;
			b = blur(b, hei);
			return b;
		}
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if(result != null){
				// A recycled row that shows another cover by now keeps its background.
				if(url.equals(ivBg.getTag()))
					ivBg.setBackgroundDrawable(BitmapUtil.getDrawable(result));
				// The key is the URL that setImageBg looks up.
				imageDownloader.addBitmapToMemoryCache(url, result);
			}
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
	/**
	 * 显示listview中ImageView
	 * @param firstVisibleItem
	 * @param visibleItemCount
	 */
	private void showImage(int firstVisibleItem, int visibleItemCount) {
		int start = firstVisibleItem;
		if(firstVisibleItem > 0)
			start = firstVisibleItem -1;
		int end = firstVisibleItem + visibleItemCount;
		if(end < datalist.size()+1)
			end ++;
		for (int i = start; i < end; i++) {
			ImageView iv = (ImageView) xList.findViewWithTag(datalist.get(i));
		}
	}
}
