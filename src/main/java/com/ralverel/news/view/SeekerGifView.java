/*
 * Shows a GIF file as a still image until asked to animate. initGifView stores the path, decodes
 * the file once and shows its current frame as a bitmap. play decodes the file again into a new
 * drawable that is shown instead, and stop shows the saved bitmap again and stops the drawable.
 * The path, drawable and bitmap are shared between these calls.
 */
package com.ralverel.news.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class SeekerGifView extends GifImageView {

	private GifDrawable gifDrawable;

	private String gifPath;

	private Bitmap bitmap;

	public SeekerGifView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	public SeekerGifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SeekerGifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SeekerGifView(Context context) {
		super(context);
	}

	public boolean initGifView(String gifPath) {
		this.gifPath = gifPath;

		try {
			if (gifDrawable != null) {
				gifDrawable.recycle();
			}
			gifDrawable = new GifDrawable(gifPath); //gif实例

			// Saves the frame so stop can show the still image again later.
			bitmap = gifDrawable.getCurrentFrame();
			setImageBitmap(bitmap);

			// The recycled drawable stays in the field, so isPlaying and the next play or
			// initGifView still see it as non-null.
			gifDrawable.recycle();//gif资源回收
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean isPlaying() {
		return gifDrawable != null && gifDrawable.isPlaying();
	}

	/**
	 * Builds a new drawable each time and recycles the previous one, which initGifView and stop
	 * may already have recycled.
	 * Needs gifPath set by initGifView first.
	 */
	public boolean play() {
		try {
			if (gifDrawable != null) {
				gifDrawable.recycle();
			}
			gifDrawable = new GifDrawable(gifPath); //gif实例
			setImageDrawable(gifDrawable);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	public void stop() {
		// The bitmap is set only by a successful initGifView, so calling stop before that leaves
		// the current image showing.
		if (bitmap != null) {
			setImageBitmap(bitmap);
		}
		if (gifDrawable != null) {
			gifDrawable.stop();
			gifDrawable.recycle();
		}
	}

}
