package lex.islamicmusic.biz;

import android.widget.ScrollView;

/**
 * Scrolls the track info to the activity's scrollY: the top for a new dialog, the kept offset for
 * one restored after a configuration change.
 */
public class ScrollToTopRunnable implements Runnable {
	private final Audio46029 activity;
	private final ScrollView scrollView;

	public ScrollToTopRunnable(Audio46029 activity, ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}

	@Override public void run() {
		scrollView.scrollTo(0, activity.scrollY);
	}
}
