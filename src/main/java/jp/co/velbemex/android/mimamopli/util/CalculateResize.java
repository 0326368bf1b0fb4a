/*
 * Scales a 640x960 reference layout to the screen with one uniform ratio. It centres the layout
 * with equal empty margins on the axis that has room to spare.
 */
package jp.co.velbemex.android.mimamopli.util;

import android.util.DisplayMetrics;

public class CalculateResize {
	private float ratioResizeWidth;
	private float ratioResizeHeight;
	private int hemBlackWidth = 0;
	private int hemBlackHeight = 0;
	private int maxWidth = 640;
	private int maxHeight = 960;

	/**
	 * コンストラクタ
	 * @param metrics
	 */
	public CalculateResize(DisplayMetrics metrics) {
		// 画面幅/標準表示サイズ
		ratioResizeWidth = (float) metrics.widthPixels / (float) maxWidth;
		// 画面高さ/標準表示サイズ
		ratioResizeHeight = (float) metrics.heightPixels / (float) maxHeight;

		// 画面幅に対して高さは縮小率が小さい
		if (ratioResizeHeight < ratioResizeWidth) {
			// Example for a wide screen: 1440x960 gives width ratio 2.25 and height ratio 1, a
			// margin of round((1440 - 640) / 2) = 400 per side, and a width ratio of (1440 - 800)
			// / 640 = 1.
			hemBlackWidth = Math.round(((float) metrics.widthPixels - ((float) maxWidth * ratioResizeHeight)) / 2);
			ratioResizeWidth = (float) (metrics.widthPixels - (hemBlackWidth  * 2))/ (float) maxWidth;
			// 画面高さに対して幅は縮小率が小さい
		} else if (ratioResizeHeight > ratioResizeWidth) {
			// Example: 1080x1920 gives ratios 1.6875 and 2, a margin of round((1920 - 1620) / 2) =
			// 150, and a height ratio of 1620 / 960 = 1.6875.
			hemBlackHeight = Math.round(((float) metrics.heightPixels - ((float) maxHeight * ratioResizeWidth)) / 2);
			ratioResizeHeight = (float) (metrics.heightPixels -  (hemBlackHeight  * 2))/ (float) maxHeight;
		}

		MimamoLog.d("HEM", hemBlackWidth + "/" + hemBlackHeight);
	}

	/**
	 * 拡大縮小率
	 * @return
	 */
	public float getRatioResize() {
		// After the constructor's adjustment this equals the smaller of the two axis ratios, up to
		// margin rounding.
		return ratioResizeWidth;
	}

	/**
	 * 横方向のスペース
	 * @return
	 */
	public int getHemBlackWidth() {
		return hemBlackWidth;

	}

	/**
	 * 縦方向のスペース
	 * @return
	 */
	public int getHemBlackHeight() {
		return hemBlackHeight;
	}
}
