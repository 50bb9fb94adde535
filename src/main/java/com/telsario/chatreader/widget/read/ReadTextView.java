/*
 * Draws one page of already split text lines straight onto the canvas with its own Paint, then
 * lets TextView draw over them. The full constructor stores the lines, text colour, font size,
 * line spacing, chapter-title height, horizontal padding and page index, and builds the Paint.
 * onDraw fills the background, then stacks each line at a fixed vertical step. On the first page
 * it starts lower to leave room for the chapter title.
 */
package com.telsario.chatreader.widget.read;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.telsario.pzlibrary.utils.ToolUtil;

import java.util.Vector;

public class ReadTextView extends TextView {

	private int m_fontSize = 36;
	private int marginTop = 10;
	private int paddingWidth = 15;
	private int marginHeight = 10;
	private Bitmap m_book_bg = null;
	private int m_backColor = 0x00000000;
	private int m_textColor = 0xFF000000;
	private Context mContext;
	private Vector<String> mTexts = null;
	private int mPage=0;
	
	
	
	private Paint mPaint;
	private Activity mActivity;
	private int mChapterHeight;
	
	public ReadTextView(Context context) {
		super(context);
	}
	/**
	 * textcolor is looked up through getResources().getColor, so it must be a colour resource id,
	 * not an ARGB value. Only this constructor sets mPaint and mTexts, so onDraw draws nothing for
	 * views built by the other constructors.
	 */
	public ReadTextView(Context context,  Activity activity,Vector<String> strings,int textcolor,int fontSize,int vspace,int chapterHeight,int padding,int page) {
		super(context);
		mContext = context;
		mActivity=activity;
		mPage=page;
		m_textColor=textcolor;
		m_fontSize = fontSize;
		mTexts = strings;
		marginTop = vspace;
		mChapterHeight=chapterHeight;
		marginHeight = 0;
		paddingWidth=padding;
				
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextAlign(Paint.Align.LEFT);
		mPaint.setTextSize(m_fontSize);
		mPaint.setColor(context.getResources().getColor(m_textColor));
	}

	public ReadTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ReadTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// With no lines, nothing is drawn at all, not even the background or the TextView's own
		// content.
		if (mTexts==null || mTexts.size()<=0) {
			return;
		}
				
		if (m_book_bg == null) {
			canvas.drawColor(m_backColor);
		} else {
			
			canvas.drawBitmap(m_book_bg, 0.f, 0.f, null);
		}
		
		
		int y =  marginHeight;
		// 第一页在章节标题下方开始绘制
		if (mPage==0) {
			// Page 0 is the only page shifted down, by mChapterHeight.
			y=y+mChapterHeight;
		}
		for (String strLine : mTexts) {
			// y is advanced before drawing because drawText takes the baseline. With font size 36,
			// vspace 10 and page 1, the baselines are 46, 92, 138.
			y += m_fontSize+marginTop;
			canvas.drawText(strLine, ToolUtil.dpToPx(mActivity, paddingWidth), y, mPaint);
		}
		
		super.onDraw(canvas);
	}
}
