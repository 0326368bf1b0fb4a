/*
 * Decodes bitmaps from app resources or file paths, shrinks large images by a power-of-two sample
 * size and keeps the results in the application-wide CacheBitmap. Cache keys are the resource id
 * as text or the file path. Every getter but the uncached variant asks the cache first, and only a
 * missing or recycled entry leads to a decode and a store. The sized getters read the image bounds
 * first to pick the sample size, then decode the pixels. Any Exception is logged and turned into a
 * null result.
 */
package jp.co.velbemex.android.mimamopli.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;

import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.R;

public class BitmapUtils {


	/**
	 * Reads only the resource's bounds, then doubles the sample size while half the image, divided
	 * by it, still exceeds the request on both axes. Example: a 1000x800 image asked at 232x232
	 * gives halves 500x400; at 1 both exceed, so it becomes 2; at 2 the height 200 is not above
	 * 232, so 2 is returned and the decode is 500x400.
	 */
	private static int calculateInSampleSize(int id, int width, int height) {

		Resources res = MimamoApplication.resources();

		// 画像の大きさを計算する
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, id, options);
		final int originalHeight = options.outHeight;
		final int originalWidth = options.outWidth;
		int inSampleSize = 1;

		// An image no larger than the request on both axes keeps sample size 1, so it is decoded
		// at full size and never enlarged.
		if (originalHeight > height || originalWidth > width) {
			final int halfHeight = originalHeight / 2;
			final int halfWidth = originalWidth / 2;
			// Calculate the largest inSampleSize value that is a power of 2 and
			// keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > height &&
					(halfWidth / inSampleSize) > width) {
				inSampleSize *= 2;
			}

		}

		return inSampleSize;
	}

	/**
	 * Same power-of-two search as the resource version, but the bounds come from the file at
	 * filePath.
	 */
	private static int calculateInSampleSize(String filePath, int width, int height) {

		// 画像の大きさを計算する
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		final int originalHeight = options.outHeight;
		final int originalWidth = options.outWidth;
		int inSampleSize = 1;

		if (originalHeight > height || originalWidth > width) {
			final int halfHeight = originalHeight / 2;
			final int halfWidth = originalWidth / 2;
			// Calculate the largest inSampleSize value that is a power of 2 and
			// keeps both height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > height &&
					(halfWidth / inSampleSize) > width) {
				inSampleSize *= 2;
			}

		}

		return inSampleSize;
	}


	/**
	 * リソースIDからビットマップを取得
	 *
	 * @param id
	 *            ID
	 * @return
	 */
	public static Bitmap getBitmap(int id, int width, int height) {
		Bitmap myBitMap = null;
		try {

			Resources res = MimamoApplication.resources();

			// The key is the id alone, so once cached, the bitmap is returned whatever width and
			// height later calls ask for.
			String strId = Integer.toString(id);
			CacheBitmap cacheB = MimamoApplication.getCacheBitmap();
			myBitMap = cacheB.getBitmapFromMemCache(strId);
			// Decode only on a miss; addBitmapToMemoryCache then stores the result because no
			// usable entry exists under this key.
			if (myBitMap == null || myBitMap.isRecycled()) {
				BitmapFactory.Options option = new BitmapFactory.Options();
				option.inJustDecodeBounds = true;
				// 画像の大きさを計算する.
                BitmapFactory.decodeResource(res, id, option);
				option.inSampleSize = calculateInSampleSize(id, width, height);
				// A bounds-only decode returns no bitmap, so the flag must be cleared before the
				// real decode.
				option.inJustDecodeBounds = false;
				myBitMap = BitmapFactory.decodeResource(res, id, option);
				cacheB.addBitmapToMemoryCache(strId, myBitMap);
			}
            MimamoLog.d("PAGER", "before return bitmap");

		} catch (Exception ex) {
			MimamoLog.exception(ex);
			myBitMap = null;
		}

		return myBitMap;
	}
    /**
     * With isCache false the cache is neither read nor written, so each call decodes a fresh
     * bitmap that is not shared through the cache.
     */
    public static Bitmap getBitmap(int id, int width, int height,boolean isCache) {
        Bitmap myBitMap = null;
        try {

            Resources res = MimamoApplication.resources();

            String strId = Integer.toString(id);
            if(isCache)
                myBitMap = MimamoApplication.getCacheBitmap().getBitmapFromMemCache(strId);
            if (myBitMap == null || myBitMap.isRecycled()) {
                BitmapFactory.Options option = new BitmapFactory.Options();
                option.inJustDecodeBounds = true;
                // 画像の大きさを計算する.
                BitmapFactory.decodeResource(res, id, option);
                option.inSampleSize = calculateInSampleSize(id, width, height);
                option.inJustDecodeBounds = false;
                myBitMap = BitmapFactory.decodeResource(res, id, option);
                if(isCache)
                    MimamoApplication.getCacheBitmap().addBitmapToMemoryCache(strId, myBitMap);
            }
            MimamoLog.d("PAGER", "before return bitmap");

        } catch (Exception ex) {
            MimamoLog.exception(ex);
            myBitMap = null;
        }

        return myBitMap;
    }
	/**
	 * リソースIDからビットマップを取得
	 *
	 * @param id
	 *            ID
	 * @return
	 */
	public static Bitmap getBitmap(int id) {

		Bitmap myBitMap = null;
		try {
			Resources res = MimamoApplication.resources();

			String strId = Integer.toString(id);
			CacheBitmap cacheB = MimamoApplication.getCacheBitmap();
			myBitMap = cacheB.getBitmapFromMemCache(strId);
			if (myBitMap == null || myBitMap.isRecycled()) {
				BitmapFactory.Options option = new BitmapFactory.Options();
				// A fixed sample size of 2 halves each dimension, keeping a quarter of the pixels
				// whatever the image size.
				option.inSampleSize = 2;
				option.inDither = false;
				option.inPurgeable = true;

				myBitMap = BitmapFactory.decodeResource(res, id, option);

				cacheB.addBitmapToMemoryCache(strId, myBitMap);
			}

		} catch (Exception ex) {
			MimamoLog.exception(ex);
			myBitMap = null;
		}

		return myBitMap;
	}

	/***************************************************************************
	 * パスからBitmapを取得
	 * @param filePath
	 * @return
	 ***************************************************************************/
	public static Bitmap getBitmap(String filePath) {
		Bitmap myBitMap = null;

		try {
			CacheBitmap cache = MimamoApplication.getCacheBitmap();

			myBitMap = cache.getBitmapFromMemCache(filePath);
			if (myBitMap == null || myBitMap.isRecycled()) {
				BitmapFactory.Options option = new BitmapFactory.Options();
				// Aims at 100x100 pixels; for example a 3000x2000 photo gets sample size 16 and
				// decodes to about 187x125.
				option.inSampleSize = calculateInSampleSize(filePath, 100, 100);
				option.inDither = false;
				option.inPurgeable = true;

				File file = new File(filePath);
				FileInputStream fis = new FileInputStream(file);
				myBitMap = BitmapFactory.decodeStream(fis, null, option);
				fis.close();
				// The path string itself is the cache key, so the same file reached through two
				// different path strings is cached twice.
				cache.addBitmapToMemoryCache(filePath, myBitMap);
			}
		} catch (Exception ex) {
			MimamoLog.exception(ex);
			myBitMap = null;
		}

		return myBitMap;
	}

    /**
     * 地図ピンの円画像を取得
     * @return
     */
    public static Bitmap getMapPinCircle() {
        // 232 dp converted to pixels for this screen, used as both the requested width and height.
        int pixels = (int) GeneralLayout.convertDpToPixel(232);
         Bitmap mapPin = BitmapUtils.getBitmap(R.drawable.bg_area_pin, pixels, pixels);
        return mapPin;
    }

}
