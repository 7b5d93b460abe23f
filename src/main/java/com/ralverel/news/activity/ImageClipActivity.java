/*
 * Crops the image at the intent's "path" to its centred square, scales it to 300 by 300, saves it
 * in the image cache directory and returns the saved path as the result. onCreate decodes the
 * image within the screen size and closes with RESULT_CANCELED if decoding fails. Otherwise a
 * frame view is sized to the square the crop will take from the image as displayed. The confirm
 * button does the actual crop.
 */
package com.ralverel.news.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralverel.news.R;
import com.ralverel.news.base.BaseActivity;
import com.ralverel.news.utils.BannerUtils;
import com.ralverel.news.utils.Constants;
import com.ralverel.news.utils.ImageTools;
import com.ralverel.news.utils.ToastUtils;

import java.io.File;

/**
 * 头像裁剪：取图片中间的正方形，缩放到300x300保存后返回路径
 */
public class ImageClipActivity extends BaseActivity implements View.OnClickListener {

	private static final int CLIP_SIZE = 300;
	private static final String CLIP_NAME = "avatar_clip.png";

	private Bitmap bitmap;
	private ImageView iv_clip;
	private View view_clip_frame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_clip);
		BannerUtils.setBannerTitle(this, R.string.image_clip_title);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		bitmap = ImageTools.convertToBitmap(getIntent().getStringExtra("path"),
				dm.widthPixels, dm.heightPixels);
		if (bitmap == null) {
			ToastUtils.show(mContext, R.string.image_clip_error);
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		TextView banner_commit = (TextView) findViewById(R.id.banner_commit);
		banner_commit.setText(R.string.ok);
		banner_commit.setVisibility(View.VISIBLE);
		banner_commit.setOnClickListener(this);

		iv_clip = (ImageView) findViewById(R.id.iv_clip);
		view_clip_frame = findViewById(R.id.view_clip_frame);
		iv_clip.setImageBitmap(bitmap);
		// 布局完成后，裁剪框设为显示出的图片中间的正方形
		iv_clip.post(new Runnable() {

			@Override
			public void run() {
				// This runs in a posted Runnable because the view's width and height are 0 until
				// layout has happened. Example: a 1000x600 bitmap in a 500x800 view scales by
				// min(0.5, 1.33) = 0.5, so the frame is min(1000, 600) * 0.5 = 300 pixels square.
				float scale = Math.min((float) iv_clip.getWidth() / bitmap.getWidth(),
						(float) iv_clip.getHeight() / bitmap.getHeight());
				int side = (int) (Math.min(bitmap.getWidth(), bitmap.getHeight()) * scale);
				ViewGroup.LayoutParams lp = view_clip_frame.getLayoutParams();
				lp.width = side;
				lp.height = side;
				view_clip_frame.setLayoutParams(lp);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.banner_commit:
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			int side = Math.min(width, height);
			// Example: a 1000x600 bitmap gives side 600 and offsets (1000 - 600) / 2 = 200 and 0,
			// so the crop takes columns 200 to 799 and every row.
			Bitmap square = Bitmap.createBitmap(bitmap, (width - side) / 2,
					(height - side) / 2, side, side);
			Bitmap clip = Bitmap.createScaledBitmap(square, CLIP_SIZE, CLIP_SIZE, true);

			// Creates the cache directory if it is absent, before saving into it.
			File dir = new File(Constants.IMAGECACHE_PATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			ImageTools.savePhotoToSDCard(clip, Constants.IMAGECACHE_PATH, CLIP_NAME);

			Intent intent = new Intent();
			// The same file name is used for every clip, so each run overwrites the previous clip
			// at this path.
			intent.putExtra("path", Constants.IMAGECACHE_PATH + CLIP_NAME);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}
}
