/*
 * Shows words as child TextViews, each in its own horizontal band of equal height. go2Show
 * rebuilds all children from the keyword list and draws a random horizontal offset for each, and
 * onLayout reads these offsets by child index, so offsets and children must stay in step. Changes
 * to the list show only after go2Show runs again.
 */
package com.telsario.chatreader.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Hot words scattered over the area, one per row at a random position, size and colour. Words are
 * fed with feedKeyword, cleared with rubKeywords and shown with go2Show, which flies them in
 * (type 1: growing from nothing; other types: shrinking from twice their size). A tapped word
 * reaches the item click listener as its TextView.
 */
public class KeywordsFlow extends FrameLayout {

	private static final int[] COLORS = { Color.rgb(0xe6, 0x3c, 0x3c), Color.rgb(0x33, 0x99, 0xdd),
			Color.rgb(0xf0, 0x8c, 0x1e), Color.rgb(0x3c, 0xb0, 0x50), Color.rgb(0x99, 0x55, 0xcc),
			Color.rgb(0x66, 0x66, 0x66) };

	private long duration = 800;
	private List<String> keywords = new ArrayList<String>();
	private List<Float> offsets = new ArrayList<Float>();
	private View.OnClickListener itemClickListener;
	private Random random = new Random();

	public KeywordsFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setOnItemClickListener(View.OnClickListener listener) {
		itemClickListener = listener;
		// Also applies the listener to words already shown, since go2Show sets it only on the
		// views it creates.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setOnClickListener(listener);
		}
	}

	public void feedKeyword(String keyword) {
		keywords.add(keyword);
	}

	public void rubKeywords() {
		keywords.clear();
	}

	public void go2Show(int animType) {
		removeAllViews();
		offsets.clear();
		for (String word : keywords) {
			TextView tv = new TextView(getContext());
			tv.setText(word);
			// Text size is 14 to 22 sp, since nextInt(9) returns 0 to 8.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 + random.nextInt(9));
			tv.setTextColor(COLORS[random.nextInt(COLORS.length)]);
			tv.setOnClickListener(itemClickListener);
			// The offset is a fraction from 0 to 1 of the free width, stored at the same index as
			// the child added next.
			offsets.add(random.nextFloat());
			addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			float from = animType == 1 ? 0f : 2f;
			AnimationSet set = new AnimationSet(true);
			set.addAnimation(new AlphaAnimation(0f, 1f));
			set.addAnimation(new ScaleAnimation(from, 1f, from, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f));
			set.setDuration(duration);
			tv.startAnimation(set);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int count = getChildCount();
		if (count == 0) {
			return;
		}
		int w = right - left - getPaddingLeft() - getPaddingRight();
		// Each child gets an equal band of the inner height, so 5 words in 500 px get 100 px
		// bands.
		int rowH = (bottom - top - getPaddingTop() - getPaddingBottom()) / count;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			// The free width times the offset places the word: a 300 px area, a 100 px word and
			// offset 0.5 give x 100 after padding. A word wider than the area gets 0 and starts at
			// the left padding.
			int x = getPaddingLeft() + (int) (Math.max(0, w - cw) * offsets.get(i));
			// Centres the word vertically in its band, or puts it at the band's top when the band
			// is shorter than the word.
			int y = getPaddingTop() + rowH * i + Math.max(0, rowH - ch) / 2;
			child.layout(x, y, x + cw, y + ch);
		}
	}
}
