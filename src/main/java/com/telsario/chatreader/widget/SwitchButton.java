/*
 * Draws the whole switch itself in onDraw from the checked state that CompoundButton keeps, and
 * sizes itself to 50 by 28 dp unless the parent's measure spec says otherwise.
 */
package com.telsario.chatreader.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * Two-state switch: a rounded track, red when on and grey when off, with a white knob at the
 * right or left end. A tap toggles it.
 */
public class SwitchButton extends CompoundButton {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Lets taps reach performClick, which in CompoundButton toggles the checked state and so
		// triggers a redraw.
		setClickable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// resolveSize keeps an exact parent size, caps the default at an AT_MOST limit and
		// otherwise uses the default; at density 2 that default is 100 by 56 px.
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		// Half the height is both the corner radius and the knob radius, so the track ends are
		// semicircles and the knob, inset by 2 px, sits centred in one of them.
		float r = h / 2;
		rect.set(0, 0, w, h);
		paint.setColor(isChecked() ? Color.rgb(0xe6, 0x3c, 0x3c) : Color.rgb(0xcc, 0xcc, 0xcc));
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(isChecked() ? w - r : r, r, r - 2, paint);
	}
}
