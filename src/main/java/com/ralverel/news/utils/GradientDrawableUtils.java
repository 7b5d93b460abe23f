/*
 * Builds a rounded-rectangle background from a fill colour, a corner radius in pixels and a stroke
 * colour drawn 1px wide. A fill of 0 is transparent.
 */
package com.ralverel.news.utils;

import android.graphics.drawable.GradientDrawable;

public class GradientDrawableUtils {

	/**
	 * 圆角背景：填充色(0为透明)、圆角半径(px)、1px描边色
	 */
	public static GradientDrawable getGradientDrawable(int fillColor, int radius, int strokeColor) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(fillColor);
		drawable.setCornerRadius(radius);
		drawable.setStroke(1, strokeColor);
		return drawable;
	}
}
