/*
 * Wraps an LruCache of bitmaps keyed by string and measured in kilobytes. initCachingBitmap must
 * create it before any add takes effect. Bitmaps that leave the cache through eviction or removal
 * are recycled, so callers must check isRecycled on any bitmap they kept. Lookups return null
 * alike for a missing key, a recycled bitmap or an uncreated cache.
 */
package jp.co.velbemex.android.mimamopli.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.util.Map;

public class CacheBitmap {
	private LruCache<String, Bitmap> mMemoryCache;

	/***************************************************************************
	 * 初期化
	 ***************************************************************************/
	public void initCachingBitmap() {
		if (mMemoryCache == null) {
			// The budget is counted in the sizeOf units, kilobytes: an eighth of the heap the app
			// may use.
			final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
			mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {

				// Example: a 400x400 ARGB_8888 bitmap has 1600-byte rows, 640000 bytes in all, and
				// counts as 625 KB; integer division counts a bitmap under 1 KB as 0.
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					// The cache size will be measured in kilobytes rather than
					// number of items.
					return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
				}

				@Override
				protected void entryRemoved(boolean evicted, String key, Bitmap oldValue,
						Bitmap newValue) {
					// A null newValue means the entry left through eviction or removal rather than
					// replacement, and only then is the old bitmap recycled.
					if (newValue == null) {
						oldValue.recycle();
						mMemoryCache.remove(key);
					}
				}
			};
		}
	}

	/***************************************************************************
	 * BitmapをMemoryCacheに入れる
	 * @param key
	 * @param bitmap
	 ***************************************************************************/
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (mMemoryCache != null) {
			// An existing usable entry is kept, so a second add for the same key does nothing.
			if (getBitmapFromMemCache(key) == null) {
				mMemoryCache.put(key, bitmap);
			}
		}
	}

	/***************************************************************************
	 * BitmapをMemoryCacheから削除
	 * @param key
	 ***************************************************************************/
	public void removeBitmapToMemoryCache(String key) {
		if (mMemoryCache != null) {
			if (getBitmapFromMemCache(key) != null) {
				getBitmapFromMemCache(key).recycle();
				mMemoryCache.remove(key);
			}
		}
	}

	/***************************************************************************
	 * Memoryキャッシュ有無の判定
	 * @param key
	 * @return
	 ***************************************************************************/
	public Bitmap getBitmapFromMemCache(String key) {
		try {
            // An absent key or an uncreated cache throws NullPointerException here, which the
            // catch turns into null.
            if (!mMemoryCache.get(key).isRecycled()) {
				return mMemoryCache.get(key);
			} else {
				return null;
			}
		} catch (Exception e) {
			return null;
		}
	}

	/***************************************************************************
	 * Memoryキャッシュクリア
	 ***************************************************************************/
	public void destroyMemCache() {
		if (mMemoryCache != null) {
			for (Map.Entry<String, Bitmap> mapEntry : mMemoryCache.snapshot().entrySet()) {
				MimamoLog.d("Test", "Key" + mapEntry.getKey() + " Value:"
						+ String.valueOf(mapEntry.getValue()));
			}
			MimamoLog.d("CacheBitmap", "destroyMemCache");
			// evictAll runs entryRemoved for each entry, so every cached bitmap is recycled; the
			// cache object itself stays usable for later adds.
			mMemoryCache.evictAll();
		}
	}
}
