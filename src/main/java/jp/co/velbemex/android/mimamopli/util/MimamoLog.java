/*
 * Forwards log calls to android.util.Log behind the constant isShowLog, which is false, so every
 * method here writes nothing. Callers still build their message strings before each call.
 */
package jp.co.velbemex.android.mimamopli.util;

import android.util.Log;

public class MimamoLog {
	/**
	 * Tag used by the overloads that take no tag argument.
	 */
	private static final String tagName = "Mimamo";
	private static final boolean isShowLog = false;

	public static void v(String tag, String message) {
		if (isShowLog) {
			Log.v(tag, message);
		}
	}

	public static void v(String message) {
		if (isShowLog) {
			Log.v(tagName, message);
		}
	}

	public static void w(String tag, String message) {
		if (isShowLog) {
			Log.w(tag, message);
		}
	}

	public static void w(String message) {
		if (isShowLog) {
			Log.w(tagName, message);
		}
	}

	public static void d(String tag, String message) {
		if (isShowLog) {
			Log.d(tag, message);
		}
	}

	public static void d(String message) {
		if (isShowLog) {
			Log.d(tagName, message);
		}
	}

	public static void e(String tag, String message) {
		if (isShowLog) {
			Log.e(tag, message);
		}
	}

	public static void e(String message) {
		if (isShowLog) {
			Log.e(tagName, message);
		}
	}

	public static void i(String tag, String message) {
		if (isShowLog) {
			Log.i(tag, message);
		}
	}

	public static void i(String message) {
		if (isShowLog) {
			Log.i(tagName, message);
		}
	}

	public static void exception(Exception ex) {
		if (isShowLog) {
			// The report holds the exception class name, its message and one line per stack frame,
			// logged as an error under the tag Enums.
			StringBuffer buf = new StringBuffer();
			buf.append("Enums");
			buf.append("\n" + ex.getClass().getName() + ":" + ex.getMessage());
			buf.append("\n" + "StackTrace:");
			for (StackTraceElement element : ex.getStackTrace()) {
				buf.append("\n     " + element.toString());
			}
			Log.e("Enums", buf.toString());
		}
	}

}
