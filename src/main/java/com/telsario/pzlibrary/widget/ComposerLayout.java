/*
 * A RelativeLayout that places a set of image buttons and one toggle at its bottom centre; init
 * builds them all, and the toggle's click flips between expand and collapse. The buttons always
 * sit at their fanned-out positions through setTranslation, and the animations only move them
 * visually from the toggle's place outward and back. mShowing records which state is shown;
 * collapse hides the buttons with a delayed Runnable on mHandler once the animation ends, and
 * expand or a new init cancels that Runnable so it cannot hide buttons meant to be visible.
 */
package com.telsario.pzlibrary.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 扇形展开的按钮菜单：点中心按钮 rlButton 展开或收起，各按钮沿半径 radius 的半圆排开。
 * 每个按钮的 id 即其图片资源 id。
 */
public class ComposerLayout extends RelativeLayout {

	/** 中心按钮在底部居中，按钮向上方半圆展开 */
	public static final int CENTERBOTTOM = 2;

	/** 中心按钮，callOnClick() 即切换展开/收起 */
	public RelativeLayout rlButton;
	private ImageView mCenter;
	private ImageView mCross;
	/**
	 * mOffsets[i] holds button i's x and y translation from the bottom centre; both arrays start
	 * empty, so expand and collapse loop over nothing before init.
	 */
	private ImageView[] mButtons = new ImageView[0];
	private float[][] mOffsets = new float[0][];
	private boolean mShowing = false;
	private int mDuration = 300;
	private OnClickListener mButtonsListener;
	private OnComposerLayoutChangeListener mListener;
	private Handler mHandler = new Handler();
	/**
	 * Posted by collapse with delay mDuration, matching the animation length; clearAnimation drops
	 * the fill-after transform before each button is hidden.
	 */
	private Runnable mHideButtons = new Runnable() {
		@Override
		public void run() {
			for (ImageView b : mButtons) {
				b.clearAnimation();
				b.setVisibility(View.GONE);
			}
		}
	};

	public ComposerLayout(Context context) {
		super(context);
		setup(context);
	}

	public ComposerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context);
	}

	public ComposerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup(context);
	}

	/**
	 * Only builds the toggle; it is added to this layout in init, so nothing shows before init is
	 * called.
	 */
	private void setup(Context context) {
		rlButton = new RelativeLayout(context);
		mCenter = new ImageView(context);
		rlButton.addView(mCenter, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		rlButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mShowing) {
					collapse();
				} else {
					expand();
				}
			}
		});
	}

	/**
	 * @param imgResId 各按钮图片（也作按钮 id）
	 * @param showhideButtonId 中心按钮图片
	 * @param crossId 叠在中心按钮上、展开时旋转 45° 的图片，0 表示没有
	 * @param buttonBgId 各按钮背景，0 表示没有
	 * @param pCode 位置，CENTERBOTTOM
	 * @param radius 展开半径（px）
	 * @param durationMillis 动画时长
	 */
	public void init(int[] imgResId, int showhideButtonId, int crossId, int buttonBgId, int pCode, int radius,
			int durationMillis, OnComposerLayoutChangeListener listener) {
		// Cancels a pending hide from an earlier collapse before the old buttons are dropped;
		// removeAllViews also detaches rlButton, which is added again at the end.
		mHandler.removeCallbacks(mHideButtons);
		removeAllViews();
		mShowing = false;
		mDuration = durationMillis;
		mListener = listener;
		Context context = getContext();
		int n = imgResId.length;
		mButtons = new ImageView[n];
		mOffsets = new float[n][];
		for (int i = 0; i < n; i++) {
			ImageView b = new ImageView(context);
			b.setId(imgResId[i]);
			b.setImageResource(imgResId[i]);
			if (buttonBgId != 0) {
				b.setBackgroundResource(buttonBgId);
			}
			b.setVisibility(View.GONE);
			// The angles split the half circle evenly and leave both ends empty: with 3 buttons
			// they are 45, 90 and 135 degrees.
			double angle = Math.PI * (i + 1) / (n + 1);
			// Negated cos and sin put the first button on the left and all of them above the
			// toggle: radius 100 at 45 degrees gives about (-71, -71).
			mOffsets[i] = new float[] { (float) (-radius * Math.cos(angle)), (float) (-radius * Math.sin(angle)) };
			b.setTranslationX(mOffsets[i][0]);
			b.setTranslationY(mOffsets[i][1]);
			// Each button is anchored at bottom centre like the toggle, and only the translation
			// moves it out.
			addView(b, bottomCenter());
			mButtons[i] = b;
		}
		mCenter.setImageResource(showhideButtonId);
		// Drops the cross from an earlier init so repeated calls do not stack images.
		if (mCross != null) {
			rlButton.removeView(mCross);
			mCross = null;
		}
		if (crossId != 0) {
			mCross = new ImageView(context);
			mCross.setImageResource(crossId);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(CENTER_IN_PARENT);
			rlButton.addView(mCross, lp);
		}
		// Added last so the toggle draws over the buttons stacked on it.
		addView(rlButton, bottomCenter());
		// A listener set before this init is attached again to the new buttons.
		if (mButtonsListener != null) {
			setButtonsOnClickListener(mButtonsListener);
		}
	}

	private LayoutParams bottomCenter() {
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_BOTTOM);
		lp.addRule(CENTER_HORIZONTAL);
		return lp;
	}

	/**
	 * 各按钮的点击：先收起菜单，再交给 l（v.getId() 为该按钮的图片资源 id）
	 */
	public void setButtonsOnClickListener(final OnClickListener l) {
		mButtonsListener = l;
		for (ImageView b : mButtons) {
			b.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					collapse();
					if (l != null) {
						l.onClick(v);
					}
				}
			});
		}
	}

	@Override
	public boolean callOnClick() {
		// Forwards to the toggle's own click, so calling callOnClick on this layout flips the menu
		// as a tap would.
		return rlButton.callOnClick();
	}

	private void expand() {
		mHandler.removeCallbacks(mHideButtons);
		mShowing = true;
		for (int i = 0; i < mButtons.length; i++) {
			mButtons[i].setVisibility(View.VISIBLE);
			// The animation starts at minus the offset, over the toggle, and ends at 0, where the
			// translation already places the button.
			mButtons[i].startAnimation(move(-mOffsets[i][0], 0, -mOffsets[i][1], 0));
		}
		rotateCross(0, 45);
		if (mListener != null) {
			mListener.expandLayout();
		}
	}

	private void collapse() {
		// Ignored when already collapsed, so the hide is not posted twice and the listener is not
		// told twice.
		if (!mShowing) {
			return;
		}
		mShowing = false;
		for (int i = 0; i < mButtons.length; i++) {
			// The reverse path ends over the toggle; fill-after keeps the buttons there until
			// mHideButtons clears the animation and hides them.
			mButtons[i].startAnimation(move(0, -mOffsets[i][0], 0, -mOffsets[i][1]));
		}
		mHandler.postDelayed(mHideButtons, mDuration);
		rotateCross(45, 0);
		if (mListener != null) {
			mListener.collapseLayout();
		}
	}

	private TranslateAnimation move(float fromX, float toX, float fromY, float toY) {
		TranslateAnimation anim = new TranslateAnimation(fromX, toX, fromY, toY);
		anim.setDuration(mDuration);
		// Fill-after holds the end position; without it a collapsing button would jump back out
		// before being hidden.
		anim.setFillAfter(true);
		return anim;
	}

	private void rotateCross(float from, float to) {
		if (mCross != null) {
			// Rotates about the cross's own centre; fill-after holds it at 45 degrees while
			// expanded.
			RotateAnimation anim = new RotateAnimation(from, to, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			anim.setDuration(mDuration);
			anim.setFillAfter(true);
			mCross.startAnimation(anim);
		}
	}

	/**
	 * 展开、收起的回调
	 */
	public interface OnComposerLayoutChangeListener {
		public void expandLayout();

		public void collapseLayout();
	}
}
