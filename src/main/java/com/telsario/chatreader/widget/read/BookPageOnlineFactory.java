/*
 * Paginates one chapter of an online novel for the reader view. A chapter file is mapped read-only
 * into memory and split into paragraphs at line feeds. Each paragraph is decoded with the current
 * charset and cut into lines as wide as the text area with a Paint, until a page's line budget is
 * full. getCurrChapterPageData repeats this from offset zero, storing each page and carrying
 * currPageEndSite_o forward as the next start. Page turns move mCurrPage inside the chapter; at
 * either end they change mCurrentIndex and ask the BookPageFactoryInterface callback to load the
 * neighbouring chapter, redraw, and receive the "page/total" progress.
 */
package com.telsario.chatreader.widget.read;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.Log;

import com.telsario.chatreader.activity.RecommendActivity;
import com.telsario.chatreader.bean.ChapterDetailData;
import com.telsario.chatreader.comm.Configs;
import com.telsario.pzlibrary.utils.ToolUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 类描述：在线小说阅读器运行支持类
 */
public class BookPageOnlineFactory
{
	private static String Tag = BookPageOnlineFactory.class.getSimpleName();
	private Activity mActivity;
	

	private MappedByteBuffer m_obBuf = null;// 读进来的一个Byte数组的缓存流
	/**
	 * Bounds every read of m_obBuf; initOnlineChapterData sets it to 0 first, so a chapter that
	 * fails to map paginates as zero pages.
	 */
	private int m_obBufLen = 0;// 缓存流的长度 ， 也就是文章的长度
	/**
	 * While paginating, holds the start offset of the next page; after getCurrChapterPageData it
	 * equals m_obBufLen.
	 */
	private int m_obBufEnd = 0;//文章的结尾
	/**
	 * Only "UTF-16LE" and "UTF-16BE" get two-byte newline scanning; any other name, including this
	 * GBK default, treats a single 0x0a byte as the paragraph end.
	 */
	private String m_strCharsetName = "GBK";

	private Bitmap m_book_bg = null;
	
	/**
	 * One Vector of display lines per page, in reading order; mCurrPage indexes into it and its
	 * size is the chapter's page count.
	 */
	private List<Vector<String>> mCurrChapterPageDatas = new ArrayList<>();
	private int mWidth;// 屏幕宽度
	private int mHeight;// 屏幕高度

	private int mVspace = 10;// 行间距
	/**
	 * Lines per page; pageDownOnline recomputes it for each page, because the first page gives up
	 * mChapterHeight to the chapter heading.
	 */
	private int mLineCount;

	private String strPercent = "0%";//进度
	private float fPercent = 0;//进度
	
	private int mCurrentIndex;// 当前是哪一章
	/**
	 * -1上一页 0无效值，主要用于翻页到不含第一页的章节末尾 1下一页
	 */
	private int toDirector = 0;
	/**
	 * Parsed with Integer.parseInt to detect the last chapter, so it must hold integer text.
	 */
	private String chaptercount = "1";// 小说的总章节
	/**
	 * Parsed with Float.parseFloat as the divisor of the reading percentage.
	 */
	private String chapterTotalCount = "1";// 小说的总章节
	private float mVisibleWidth; // 显示区域的宽度
	private float mVisibleHeight;// 显示区域的高度

	private int m_fontSize = 36;// 字体大小

	private int mCurrPage = 0;
	private boolean m_isfirstPage, m_islastPage;
	
	private Paint mPaint;
	
	private int mChapterHeight;
	
	private BookPageFactoryInterface factoryInterface;
	private String bid;
	private String aid;
	
	public BookPageOnlineFactory(Activity context, int width, int height,
			int fontSize, int vspace,int chapterHeight) {
		mActivity = context;
		mWidth = width;
		mHeight = height;
		mVspace = vspace;
		m_fontSize = fontSize;
		mChapterHeight = chapterHeight;
		
		// Padding is given in dp and removed from both sides; breakText wraps lines against this
		// width.
		mVisibleWidth = mWidth - ToolUtil.dpToPx(mActivity, Configs.PADDING_WIDTH * 2);
		mVisibleHeight = mHeight - ToolUtil.dpToPx(mActivity, Configs.MARGIN_TOP_HEIGHT)
				- ToolUtil.dpToPx(mActivity, Configs.MARGIN_BOTTOM_HEIGHT)
				- ToolUtil.dpToPx(mActivity, Configs.BOTTOM_HEIGHT);
		// For example, a visible height of 1000 px with font 36 and spacing 10 gives (int)(1000 /
		// 46) = 21 lines.
		mLineCount = (int) (mVisibleHeight / (m_fontSize + mVspace));

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextAlign(Paint.Align.LEFT);
		mPaint.setTextSize(m_fontSize);
	}
	
	public void setmCurrentIndex(int mCurrentIndex) {
		this.mCurrentIndex = mCurrentIndex;
		// Percentage is (index + 1) / total chapters, so index 4 of 20 gives 0.25, formatted as
		// "25.0%".
		fPercent = (float) ((mCurrentIndex + 1) * 1.0 / Float
				.parseFloat(chapterTotalCount));
		DecimalFormat df = new DecimalFormat("#0.0");
		strPercent = df.format(fPercent * 100) + "%";
	}
	
	
	/**
	 * Changing line spacing changes the line count, so the chapter is paginated again and the
	 * current page clamped.
	 */
	public void setVSpaceChangeView(int vspace) {
		this.mVspace = vspace;
		mLineCount = (int) (mVisibleHeight / (m_fontSize + mVspace));
		updateView();
	}
	
	
	//字号改变重新绘制view
	public void setFontSizeChangeView(int fontsize) {
		this.m_fontSize = fontsize;
		mPaint.setTextSize(m_fontSize);
		mLineCount = (int) (mVisibleHeight / (m_fontSize + mVspace));
		updateView();
	}
	
	//设置左右间距
	@SuppressWarnings("unused")
	private void setPaddingChangeView(int padding) {
		mVisibleWidth = mWidth - (padding * 2);
		if(factoryInterface != null){
			factoryInterface.setPadding(padding);
		}
		updateView();
	}

	/**
	 * Order matters: pages are rebuilt first so that makeCurrPageFit clamps against the new page
	 * count before the view redraws.
	 */
	private void updateView() {
		getCurrChapterPageData();
		makeCurrPageFit();
		if (factoryInterface != null) {
			factoryInterface.updateview();
		}
	}

	public void setMarginTop(int vspace) {
		this.mVspace = vspace;
	}

	/* 是跳页时，索引更新完成后容错处理 */
	public void makeCurrPageFit() {
		if (mCurrChapterPageDatas != null && mCurrChapterPageDatas.size() > 0) {
			// For example, if the reader was on page 12 and new settings leave 10 pages, mCurrPage
			// becomes 9, the last page.
			if (mCurrPage >= mCurrChapterPageDatas.size()) {
				mCurrPage = mCurrChapterPageDatas.size() - 1;
			}
		}
	}

	public void setNovelReadViewBg(final int textcolor, Bitmap m_book_bg) {
	}

	public void updateNovelReadView(int progress) {
	}

	/**
	 * 改变进度
	 * @param index 章节索引
	 * @param site 页索引
	 */
	public void updateNovelReadView(int index,int site){
		// Direction 0 lets initCurrPage keep the page given in site instead of jumping to the
		// first or last page.
		toDirector = 0;
		m_obBufEnd = 0;
		mCurrentIndex = index;
		mCurrPage = site;
		if (factoryInterface != null) {
			factoryInterface.getPreOrNextPageData(mCurrentIndex);
		}
	}

	/**
	 * 从指定位置向后读取一个段落
	 */
	protected byte[] readParagraphForwardOnline(int nFromPos) {
		// Returns the bytes from nFromPos up to and including the line terminator, or up to the
		// buffer end. Returns null when nothing is left. For GBK bytes "ab\n..." read from 0, i
		// stops at 3 and three bytes come back.
		int nStart = nFromPos;
		int i = nStart;
		byte b0, b1;
		// 根据编码格式判断换行
		if (m_strCharsetName.equals("UTF-16LE")) {
			// UTF-16 steps two bytes at a time; the i < length - 1 test keeps both bytes of the
			// pair inside the buffer.
			while (i < m_obBufLen - 1) {
				b0 = m_obBuf.get(i++);
				b1 = m_obBuf.get(i++);
				if (b0 == 0x0a && b1 == 0x00) {
					break;
				}
			}
		} else if (m_strCharsetName.equals("UTF-16BE")) {
			while (i < m_obBufLen - 1) {
				b0 = m_obBuf.get(i++);
				b1 = m_obBuf.get(i++);
				if (b0 == 0x00 && b1 == 0x0a) {
					break;
				}
			}
		} else {
			while (i < m_obBufLen) {
				b0 = m_obBuf.get(i++);
				if (b0 == 0x0a) {
					break;
				}
			}
			if (i >= m_obBufLen) {
				Log.i(Tag, "已经到该章节的最后一段了");
			}
		}
		int nParaSize = i - nStart;
		byte[] buf = null;
		if (nParaSize <= 0) {
			buf = null;
		} else {
			buf = new byte[nParaSize];
			for (i = 0; i < nParaSize; i++) {
				buf[i] = m_obBuf.get(nFromPos + i);
			}
		}
		return buf;
	}

	/**
	 * The String(byte[]) constructor decodes with the platform default charset, not
	 * m_strCharsetName.
	 */
	public static String bytesToString(byte[] b){
		return new String(b);
	}



	/**
	 * Output of pageDownOnline: the byte offset where the page just built ends, which is where the
	 * next page starts.
	 */
	private int currPageEndSite_o;


	protected Vector<String> pageDownOnline(int site) {
		String strParagraph = "";
		Vector<String> lines = new Vector<String>();
		// Offset 0 is the chapter's first page, which shares its height with the chapter heading.
		if (site == 0) {
			mLineCount = (int) ((mVisibleHeight- mChapterHeight) / (m_fontSize + mVspace));
		} else {
			mLineCount = (int) ((mVisibleHeight) / (m_fontSize + mVspace));
		}
		while (lines.size() < mLineCount && site < m_obBufLen) {
			byte[] paraBuf = readParagraphForwardOnline(site);
			if (paraBuf == null) {
				break;
			}
			// Advances past the whole paragraph first; any part that does not fit is rewound
			// below.
			site += paraBuf.length;

			try {
				strParagraph = new String(paraBuf, m_strCharsetName);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			/**
			 * 替换掉换行
			 */
			String strReturn = "";
			// The terminator is stripped before wrapping but remembered, so the rewind can
			// re-encode exactly the bytes that were consumed.
			if (strParagraph.indexOf("\r\n") != -1) {
				strReturn = "\r\n";
				strParagraph = strParagraph.replaceAll("\r\n", "");
			} else if (strParagraph.indexOf("\n") != -1) {
				strReturn = "\n";
				strParagraph = strParagraph.replaceAll("\n", "");
			}

			/**
			 * 添加空行
			 */
			if (strParagraph.length() == 0) {
				lines.add(strParagraph);
			}

			/**
			 * 将段落内容拆装为一行一行的数据
			 */
			while (strParagraph.length() > 0 && lines.size() < mLineCount) {
				// breakText measures forward and returns how many characters fit within
				// mVisibleWidth.
				int nSize = mPaint.breakText(strParagraph, true, mVisibleWidth,
						null);
				lines.add(strParagraph.substring(0, nSize));
				strParagraph = strParagraph.substring(nSize);
			}

			// 本页放不下的剩余内容退回，留给下一页
			if (strParagraph.length() != 0) {
				try {
					site = site
							- (strParagraph + strReturn)
									.getBytes(m_strCharsetName).length;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}

		//当前页的结束位置
		currPageEndSite_o = site;
		return lines;
	}

	// 求得所有分页
	public void getCurrChapterPageData() {
		// Pagination always restarts at offset 0 on a cleared list, so the page list is rebuilt
		// from scratch each time.
		m_obBufEnd = 0;
		mCurrChapterPageDatas.clear();
		while (m_obBufEnd < m_obBufLen) {
			Vector<String> m_curlines = pageDownOnline(m_obBufEnd);
			mCurrChapterPageDatas.add(m_curlines);
			m_obBufEnd = currPageEndSite_o;
		}
	}

	/**
	 * 无法拖动到前一章或者后一章
	 */
	public void noCanDragOver() {
		Log.e(Tag, "noCanDragOver");
		// Clears the pending direction so a later initCurrPage keeps mCurrPage.
		toDirector = 0;
	}

	/**
	 * Acts only on a pending direction from handPrePage or handNextPage; 0 does nothing.
	 */
	public void CanDragOver() {
		if (toDirector == -1) {
			prePageView();
		} else {
			if (toDirector != 0) {
				if (toDirector == 1) {
					nextPageView();
				}
			}
		}
	}

	/**
	 * 拖动到了上一章
	 */
	public void handPrePage() {
		toDirector = -1;
		CanDragOver();
	}

	/**
	 * 拖动到了下一章
	 */
	public void handNextPage() {
		toDirector = 1;
		CanDragOver();
	}
	
	

	public void prePageView() {
		m_islastPage = false;
		// At the first page of the first chapter, the title page is shown. Offline, without a
		// cached previous chapter, a toast appears and the position stays. Otherwise the old page
		// data is saved and the previous chapter is requested.
		if (mCurrPage - 1 < 0) {// 上一页时候，判断有没有上一页，没有的话翻到上一章
			if(mCurrentIndex == 0){
				if(factoryInterface != null){
					factoryInterface.updateview();
					factoryInterface.showTitlePage();
				}
				return;
			}
			if (!ToolUtil.isNetworkAvailable(mActivity, false)) {
				if (factoryInterface != null && !factoryInterface.isExistChapterInfo(mCurrentIndex - 1)) {// 如果不存在client缓存则不动
					ToolUtil.Toast(mActivity, "请链接网络后再查看");
					factoryInterface.updateview();
					return;
				}
			}
			if (factoryInterface != null) {
				factoryInterface.setOldReadPageData();
			}
			mCurrentIndex--;
			if (factoryInterface != null) {
				factoryInterface.getPreOrNextPageData(mCurrentIndex);
			}
		} else {
			mCurrPage--;
			if (factoryInterface != null) {
				factoryInterface.updateview();
			}
		}
		
		if(factoryInterface != null){
			factoryInterface.upDatePercent(getCurrentProInChapter());
		}
	}

	public void nextPageView() {
		// Past the last page: in the final chapter this opens the recommendation screen; otherwise
		// it moves to page 0 and requests the next chapter.
		if (mCurrPage + 1 >= mCurrChapterPageDatas.size()) {
			if(mCurrentIndex >= Integer.parseInt(chaptercount) - 1){
				if (factoryInterface != null) {
					factoryInterface.updateview();
				}
				m_islastPage = true;
				RecommendActivity.lancherActivity(mActivity, bid, aid, bookName);
				return;
			}
			m_islastPage = false;
			if (!ToolUtil.isNetworkAvailable(mActivity, false)) {
				if (factoryInterface != null && !factoryInterface.isExistChapterInfo(mCurrentIndex + 1)) {// 如果不存在client缓存则不动
					ToolUtil.Toast(mActivity, "请链接网络后再查看");
					factoryInterface.updateview();
					return;
				}
			}
			if (factoryInterface != null) {
				factoryInterface.setOldReadPageData();
			}
			mCurrPage = 0;
			if (factoryInterface != null) {
				// Pre-increment passes the new chapter index to the callback.
				factoryInterface.getPreOrNextPageData(++mCurrentIndex);
			}
		} else {
			mCurrPage++;
			if (factoryInterface != null) {
				factoryInterface.updateview();
			}
		}
		
		if(factoryInterface != null){
			factoryInterface.upDatePercent(getCurrentProInChapter());
		}
	}

	/**
	 * 返回 当前页/总页数
	 */
	public String getCurrentProInChapter() {
		// Page numbers shown start at 1, so mCurrPage 2 of 10 pages gives "3/10".
		return (mCurrPage + 1) + "/" + mCurrChapterPageDatas.size();
	}
	
	
	/**
	 * 打开章节读取章节信息。
	 */
	public void openChapter(ChapterDetailData data,String path){
		// The chapter code must be integer text; it becomes the current chapter index.
		this.mCurrentIndex = Integer.parseInt(data.getChapterCode());
		initOnlineChapterData(new File(path));
	}
	
	
	/**
	 * 初始化章节数据，将章节文件映射到内存
	 * @param f
	 */
	private void initOnlineChapterData(File f){
		long lLen;
		try {
			lLen = f.length();
			// Until the new file is mapped no length is valid: a chapter that cannot be opened
			// reads as empty, never as the old buffer.
			m_obBufLen = 0;
			RandomAccessFile raf = new RandomAccessFile(f, "r");
			try {
				// A mapping stays valid after its channel is closed, so closing the file in the
				// finally block is allowed here.
				m_obBuf = raf.getChannel().map(
						FileChannel.MapMode.READ_ONLY, 0, lLen);
				m_obBufLen = (int) lLen;
			} finally {
				raf.close();
			}
		}catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	

	/**
	 * 拖动要到上一页或者下一页，赋值所在页
	 */
	public void initCurrPage() {
		Log.i(Tag, "toDirector = " + toDirector);
		Log.i(Tag, "mCurrPage = " + mCurrPage);
		// Run after a neighbouring chapter is paginated: a backward drag lands on its last page, a
		// forward drag on its first.
		if (toDirector == -1) {//上一页，等于最后一页
			mCurrPage = mCurrChapterPageDatas.size() - 1;
		} else {
			if (toDirector != 0) {//=0，无办法 可能是一页看完，跳章节翻页到中间。不能拖动回刷
				if (toDirector == 1) {//是下一页，第一页
					mCurrPage = 0;
				}
			}
		}
		Log.i(Tag, "mCurrPage = " + mCurrPage);
	}

	/**
	 * 释放资源
	 */
	public void resetData() {
		// Recycles the background bitmap only once; isRecycled stops a second recycle.
		if (m_book_bg != null && !m_book_bg.isRecycled()) {
			m_book_bg.recycle();
			System.gc();
		}
	}

	public String getStrPercent() {
		return strPercent;
	}

	public void setStrPercent(String percent) {
		this.strPercent = percent;
	}

	public void setBgBitmap(Bitmap BG) {
		m_book_bg = BG;
	}

	public boolean isfirstPage() {
		return m_isfirstPage;
	}

	public boolean islastPage() {
		return m_islastPage;
	}

	public int getToDirector() {
		return toDirector;
	}

	public void setToDirector(int toDirector) {
		this.toDirector = toDirector;
	}



	/**
	 * Returns the live list, which getCurrChapterPageData clears and refills in place.
	 */
	public List<Vector<String>> getmCurrChapterPageDatas() {
		return mCurrChapterPageDatas;
	}


	public void setmCurrChapterPageDatas(
			List<Vector<String>> mCurrChapterPageDatas) {
		this.mCurrChapterPageDatas = mCurrChapterPageDatas;
	}


	public int getmCurrPage() {
		return mCurrPage;
	}


	public void setmCurrPage(int mCurrPage) {
		this.mCurrPage = mCurrPage;
	}


	/**
	 * 最大章节
	 * @return
	 */
	public String getChaptercount() {
		return chaptercount;
	}


	/**
	 * 最大章节
	 * @param chaptercount
	 */
	public void setChaptercount(String chaptercount) {
		this.chaptercount = chaptercount;
	}

	public String getChapterTotalCount() {
		return chapterTotalCount;
	}


	public void setChapterTotalCount(String chapterTotalCount) {
		this.chapterTotalCount = chapterTotalCount;
	}


	public int getM_obBufEnd() {
		return m_obBufEnd;
	}



	public float getfPercent() {
		return fPercent;
	}

	public void setfPercent(float fPercent) {
		this.fPercent = fPercent;
	}

	public BookPageFactoryInterface getFactoryInterface() {
		return factoryInterface;
	}

	public void setFactoryInterface(BookPageFactoryInterface factoryInterface) {
		this.factoryInterface = factoryInterface;
	}
	
	public int getmCurrentIndex() {
		return mCurrentIndex;
	}
	
	
	/**书名*/
	private String bookName;

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	
	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}
	
	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}


	/**
	 * 把小说中获取内容的小说工厂实现抽象出来
	 */
	public interface BookPageFactoryInterface{
		
		/**前一章或者后一章*/
		void getPreOrNextPageData(int chapterCode);
		
		/**更新view*/
		void updateview();
		
		void showTitlePage();
		
		/**
		 * 是否存在章节
		 * @param chapterCode
		 * @return 存在：true，不存在：false
		 */
		boolean isExistChapterInfo(int chapterCode);
		
		/**存储上一页内容*/
		void setOldReadPageData();
		
		void setPadding(int padding);
		
		void upDatePercent(String per);
	}


	
}
