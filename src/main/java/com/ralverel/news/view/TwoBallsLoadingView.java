/*
 * Draws two balls side by side that swap size and colour every 300 ms. The view keeps redrawing
 * itself on a timer while it is shown.
 */
package com.ralverel.news.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 列表底部的加载动画：两个小球交替变大
 */
public class TwoBallsLoadingView extends View {

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TwoBallsLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public TwoBallsLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TwoBallsLoadingView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cy = getHeight() / 2f;
		// The radius is half of the smaller of the height and a quarter of the width. A 200x40
		// view gives r = 20, with the two centres 30px left and right of the middle.
		float r = Math.min(getHeight(), getWidth() / 4) / 2f;
		float cx = getWidth() / 2f;
		// 每300ms互换一次：大球红色，小球灰色
		boolean leftBig = (SystemClock.uptimeMillis() / 300) % 2 == 0;
		// The phase comes from uptime, so all instances swap in step. The big ball has radius r
		// and the small one 0.6r.
		mPaint.setColor(leftBig ? 0xFFD43D3D : 0xFF888888);
		canvas.drawCircle(cx - r * 1.5f, cy, leftBig ? r : r * 0.6f, mPaint);
		mPaint.setColor(leftBig ? 0xFF888888 : 0xFFD43D3D);
		canvas.drawCircle(cx + r * 1.5f, cy, leftBig ? r * 0.6f : r, mPaint);
		// 只在可见时继续动画
		if (isShown()) {
			// Once the view is hidden the loop stops, and it resumes only when something else
			// causes onDraw to run again.
			postInvalidateDelayed(300);
		}
	}

}
