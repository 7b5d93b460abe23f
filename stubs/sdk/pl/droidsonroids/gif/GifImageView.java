/*
 * Stand-in for pl.droidsonroids.gif.GifImageView (android-gif-drawable). The real library decodes
 * GIFs in native code, which cannot run on the JVM under Robolectric, so this is a plain
 * ImageView with the constructors the app calls; GifDrawable draws the first frame.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

	public GifImageView(Context context) {
		super(context);
	}

	public GifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GifImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GifImageView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}
}
