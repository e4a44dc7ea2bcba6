/*
 * Thin wrapper over android.util.Log. String.valueOf turns a null message into the text "null", so
 * a null message logs that way instead of reaching Log as null.
 */
package in.emri.india_emri_108.pojo;

import android.util.Log;

/**
 * The app's log: each level writes through android.util.Log under the given tag.
 */
public class MitraLog {

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}
}
