/*
 * Converts bitmaps to PNG bytes and back, so an image can be stored as a byte array; a null array
 * decodes to the bundled default icon instead.
 */
package com.ralverel.news.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralverel.news.R;

import java.io.ByteArrayOutputStream;

public class BitmapSerializableUitl {

	public static byte[] getBytes(Bitmap bitmap) {
		if (bitmap == null)
			return null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument 0 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 0, baos);
		return baos.toByteArray();
	}

	public static Bitmap getBitmap(Context mContext, byte[] icon) {
		if (icon == null) {
			return BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.default_icon);
		}
		return BitmapFactory.decodeByteArray(icon, 0, icon.length);
	}
}
