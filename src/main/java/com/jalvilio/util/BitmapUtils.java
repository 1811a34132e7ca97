/*
 * Loads an image from a content Uri, shrunk by a power-of-two sample size so that its longer side
 * ends up near a limit. decodeSampledBitmap opens the Uri twice. The first pass reads only the
 * bounds, and the second does a full decode using the factor from computeSampleSize. decodeBitmap
 * calls it with 800 and turns any exception into null.
 */
package com.jalvilio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * 跟Bitmap相关的操作工具类。
 * <br/><br/>
 */
public final class BitmapUtils {
	private static final String TAG = BitmapUtils.class.getSimpleName();

	private BitmapUtils() {
		throw new Error("Do not need instantiate!");
	}

	/**
	 * Floors the factor, then keeps only its highest bit, so 3 gives 2 and 5 gives 4. A result of
	 * 0 becomes 1, so the decoder never gets a zero sample size.
	 */
	private static int computeSampleSize(double scale) {
		int initialSize = (int) Math.floor(scale);

		int roundedSize = Integer.highestOneBit(initialSize);
		if (roundedSize == 0) {
			roundedSize = 1;
		}

		return roundedSize;
	}

	public static Bitmap decodeBitmap(Context context, Uri uri) {
		Bitmap bitmap = null;
		try {
			bitmap = decodeSampledBitmap(context, uri, 800);
		} catch (Exception ex) {
			Log.e("[Android]", String.valueOf(ex.getMessage()));
			Log.e("[Android]", "目录为：" + uri);
			ex.printStackTrace();
		}

		return bitmap;
	}
	/**
	 * 解析图片内容，从Uri中得到一个按采样率缩小的bitmap。
	 * @param context	上下文
	 * @param uri	选择后得到的Uri
	 * @param maxSize	参考尺寸，用于根据图片长、宽中的最大值计算采样率
	 * @return	缩小后的bitmap，无法解析尺寸时返回null
	 * @throws IOException
	 */
	public static Bitmap decodeSampledBitmap(Context context, Uri uri, int maxSize) throws IOException {
		InputStream stream = context.getContentResolver().openInputStream(uri);
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inJustDecodeBounds = true;
		bitmapOptions.inDither = true;
		bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		BitmapFactory.decodeStream(stream, null, bitmapOptions);
		stream.close();

		// The decoder leaves -1 here when it cannot read the image's size.
		if ((bitmapOptions.outWidth == -1) || (bitmapOptions.outHeight == -1)) {
			return null;
		}

		int scale = 1;
		int originalSize = (bitmapOptions.outHeight > bitmapOptions.outWidth) ? bitmapOptions.outHeight : bitmapOptions.outWidth;
		if (originalSize > maxSize) {
			// This is integer division. A 3000x2000 image with maxSize 800 gives 3, which is
			// rounded to sample size 2, so the image decodes at 1500x1000.
			scale = originalSize / maxSize;
		}
			
		// New options turn inJustDecodeBounds off, and a new stream is needed because the first
		// one was read and closed.
		bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inSampleSize = computeSampleSize(scale);
		bitmapOptions.inDither = true;
		bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		stream = context.getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(stream, null, bitmapOptions);
		stream.close();

		return bitmap;
	}
	


	
}
