/*
 * Decodes image files at a reduced size for display and supplies the app's folder under the shared
 * Pictures directory, creating that folder the first time it is asked for.
 */
package com.FS.cartookit.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;

/**
 * 图片压缩与相册目录
 */
public class PictureUtil {

	// 按手机屏幕尺寸(480x800)采样解码图片
	public static Bitmap getSmallBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the width and height, without allocating pixels, so the sample
		// size can be chosen before the real decode.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		// The scale doubles while the halved image still covers 480x800. For a 2000x3000 photo,
		// size 2 gives 1000x1500 and passes; size 4 would give 500x750, too short, so 2 is kept.
		while (options.outWidth / (inSampleSize * 2) >= 480
				&& options.outHeight / (inSampleSize * 2) >= 800) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	// 程序的相册目录
	public static File getAlbumDir() {
		File dir = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"Cheguanjia");
		// Creates the folder the first time, so callers can write into the returned path straight
		// away.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
