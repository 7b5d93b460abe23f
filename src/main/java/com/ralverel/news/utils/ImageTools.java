/*
 * Saves bitmaps as PNG files on external storage and loads image files scaled down to fit a
 * requested size. Both save overloads write only when external storage is mounted, and they delete
 * the partly written file if an exception occurs. convertToBitmap reads the image bounds first to
 * choose a sample size, then decodes the image and copies it into a new bitmap, returning null on
 * any failure.
 */
package com.ralverel.news.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

/**
 * 图片工具
 */
public final class ImageTools {

    public static void savePhotoToSDCard(Bitmap photoBitmap, String path,
            String photoName) {
        // When storage is not mounted, nothing is written and no error is reported to the caller.
        if (checkSDCardAvailable()) {
            File photoFile = new File(path, photoName); // 在指定的文件夹中创建文件

            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(photoFile);
                // With a null bitmap the file is still created, but it stays empty.
                if (photoBitmap != null) {
                    if (photoBitmap.compress(Bitmap.CompressFormat.PNG, 100,
                            fileOutputStream)) {
                        fileOutputStream.flush();
                    }
                }
            } catch (Exception e) {
                photoFile.delete();
                e.printStackTrace();
            } finally {
                try {
                    fileOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void savePhotoToSDCard(Bitmap photoBitmap, String path) {
        if (checkSDCardAvailable()) {
            // Unlike the other overload, the path here names the file itself, not a folder.
            File photoFile = new File(path); // 在指定的路径创建文件

            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(photoFile);
                if (photoBitmap != null) {
                    if (photoBitmap.compress(Bitmap.CompressFormat.PNG, 100,
                            fileOutputStream)) {
                        fileOutputStream.flush();
                    }
                }
            } catch (Exception e) {
                photoFile.delete();
                e.printStackTrace();
            } finally {
                try {
                    fileOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static boolean checkSDCardAvailable() {
        // Only the mounted state counts as available; read-only media and every other state give
        // false.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    public static final Bitmap convertToBitmap(String path, int w, int h) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The first decode reads only the width and height into opts without allocating
            // pixels.
            opts.inJustDecodeBounds = true;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // 获取到这个图片的原始宽度和高度
            BitmapFactory.decodeFile(path, opts);
            int picWidth = opts.outWidth;
            int picHeight = opts.outHeight;
            // isSampleSize是表示对图片的缩放程度，比如值为2图片的宽度和高度都变为以前的1/2
            // 缩放比,用高或者宽其中较大的一个数据进行计算
            float widthRatio = 0;
            float heigthRatio = 0;
            // Ratios stay 0 when the image already fits. For a 1000x800 image and a 300x300
            // target, the ratios are about 3.33 and 2.67. The larger one is truncated to a sample
            // size of 3, which gives roughly 333x266.
            if (picWidth > w || picHeight > h) {
                widthRatio = (float) picWidth / (float) w;
                heigthRatio = (float) picHeight / (float) h;
            }
            opts.inJustDecodeBounds = false;
            float sampleSizeD = Math.max(widthRatio, heigthRatio);
            // Truncation rounds the sample size down, and a value of 0 or 1 decodes at full size.
            opts.inSampleSize = (int) sampleSizeD;
            WeakReference<Bitmap> weak = new WeakReference<Bitmap>(
                    BitmapFactory.decodeFile(path, opts));
            // If decoding fails, weak.get() is null and the resulting exception is caught below,
            // which makes the method return null.
            bitmap = Bitmap.createBitmap(weak.get(), 0, 0, weak.get()
                    .getWidth(), weak.get().getHeight(), null,
                    true);
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }


}
