package lex.islamicmusic.biz;

import android.app.Activity;

/**
 * Stand-in for the analytics hooks of the activity's life cycle; the analytics service is not part
 * of this build, so each hook does nothing.
 */
public class ActivityTracker {
	public static void onCreate(Activity activity) {
	}

	public static void afterCreate() {
	}

	public static void onStart(Activity activity) {
	}

	public static void onRestart() {
	}

	public static void onResume(Activity activity) {
	}

	public static void beforePause() {
	}

	public static void onPause(Activity activity) {
	}

	public static void onStop() {
	}

	public static void onDestroy(Activity activity) {
	}

	public static void onBackPressed(Activity activity) {
	}
}
