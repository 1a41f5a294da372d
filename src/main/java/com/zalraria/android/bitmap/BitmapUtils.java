/*
 * Loads image files shrunk to fit a box and writes bitmaps to temporary JPEG files.
 */
package com.zalraria.android.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片文件的读取（缩放）与保存
 */
public class BitmapUtils {

	/**
	 * 读取图片文件，缩小到不超过width x height（保持比例）。读取失败返回null
	 */
	public static Bitmap tryGetBitmap(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode reads the size without allocating pixels; an unreadable file leaves
		// non-positive sizes.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		// 先按2的幂次缩小读取，再精确缩放
		int sample = 1;
		// Doubles the sample while the halved image still covers the box: 4000x3000 into 200x200
		// stops at 8, decoding about 500x375, which the ratio 0.4 then scales to 200x150.
		while (options.outWidth / (sample * 2) >= width
				&& options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		double ratio = Math.min(width * 1.0 / bitmap.getWidth(), height * 1.0 / bitmap.getHeight());
		if (ratio >= 1) {
			return bitmap;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
				Math.max(1, (int) Math.round(bitmap.getWidth() * ratio)),
				Math.max(1, (int) Math.round(bitmap.getHeight() * ratio)), true);
		// createScaledBitmap can return the same object, which must not be recycled.
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}

	/**
	 * 保存为临时目录下的JPEG文件，返回该文件
	 */
	public static File saveMyBitmap(Bitmap bitmap) throws IOException {
		File file = File.createTempFile("upload", ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} finally {
			out.close();
		}
		return file;
	}
}
