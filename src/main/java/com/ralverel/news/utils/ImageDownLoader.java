/*
 * Loads images into ImageViews on background threads, using a file cache. downloadImage shows the
 * default resource at once, tags the view with the URL, and starts a thread that reads the cached
 * file or downloads it first. The bitmap is set on the main thread only if the view's tag still
 * equals that URL. Cache files are named by the MD5 hex of the URL. A download is written to a
 * .tmp file and then renamed, so the cache file only appears after the whole body has been
 * written.
 */
package com.ralverel.news.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 先显示默认图，再显示下载的图片；图片缓存在Constants.IMAGECACHE_PATH
 */
public class ImageDownLoader {
	/**
	 * Bound to the main looper so the worker thread can hand the bitmap to the UI thread.
	 */
	private static final Handler mHandler = new Handler(Looper.getMainLooper());

	public static void downloadImage(Context mContext, final ImageView imageView, final String url, int defaultRes) {
		imageView.setImageResource(defaultRes);
		// 列表复用的ImageView只显示最后请求的图片
		imageView.setTag(url);
		// For a null or empty URL the default image stays and no thread is started.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = loadBitmap(url);
				// A failed load posts nothing, so the default image stays.
				if (bitmap != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (url.equals(imageView.getTag())) {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
				}
			}
		}).start();
	}

	private static Bitmap loadBitmap(String url) {
		File cacheFile = new File(Constants.IMAGECACHE_PATH, HASH.md5sum(url.getBytes()));
		try {
			if (!cacheFile.exists()) {
				File dir = new File(Constants.IMAGECACHE_PATH);
				// Only when this call creates the cache folder is the Constants.nomedia file
				// created, empty.
				if (!dir.exists() && dir.mkdirs()) {
					new File(Constants.nomedia).createNewFile();
				}
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				File tempFile = new File(cacheFile.getPath() + ".tmp");
				InputStream in = conn.getInputStream();
				FileOutputStream out = new FileOutputStream(tempFile);
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				out.close();
				in.close();
				conn.disconnect();
				tempFile.renameTo(cacheFile);
			}
			// A file that cannot be decoded yields null, the same as a failed download.
			return BitmapFactory.decodeFile(cacheFile.getPath());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
