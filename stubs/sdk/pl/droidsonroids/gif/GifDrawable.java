/*
 * Stand-in for pl.droidsonroids.gif.GifDrawable (android-gif-drawable). The real library decodes
 * GIFs in native code, which cannot run on the JVM under Robolectric, so this plain version only
 * decodes the file's first frame with BitmapFactory and draws it as a still image. Only the
 * members the app calls are here.
 */
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class GifDrawable extends Drawable {

	private Bitmap mFrame;
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	/**
	 * Reports playing from the start, though the frame never changes; the library animates from
	 * construction.
	 */
	private boolean mPlaying = true;

	public GifDrawable(String filePath) throws IOException {
		// A missing file is an error (Robolectric's legacy graphics would
		// otherwise decode a blank bitmap for any path).
		if (filePath == null || !new File(filePath).isFile()) {
			throw new FileNotFoundException(filePath);
		}
		mFrame = BitmapFactory.decodeFile(filePath);
		if (mFrame == null) {
			throw new IOException("cannot decode " + filePath);
		}
	}

	/**
	 * Returns a copy, so the caller's bitmap outlives recycle().
	 */
	public Bitmap getCurrentFrame() {
		return mFrame.copy(mFrame.getConfig(), false);
	}

	public boolean isPlaying() {
		return mPlaying;
	}

	public void stop() {
		mPlaying = false;
	}

	public void recycle() {
		mPlaying = false;
		mFrame.recycle();
	}

	@Override
	public void draw(Canvas canvas) {
		if (mFrame != null && !mFrame.isRecycled()) {
			canvas.drawBitmap(mFrame, null, getBounds(), mPaint);
		}
	}

	@Override
	public int getIntrinsicWidth() {
		return mFrame.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return mFrame.getHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		mPaint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
