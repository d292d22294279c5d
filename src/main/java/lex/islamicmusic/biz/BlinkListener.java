package lex.islamicmusic.biz;

import android.view.View;
import android.widget.TextView;

/**
 * Blinks the current time while playback is paused: each tick of the activity's ProgressUpdater
 * shows or hides it.
 */
public class BlinkListener implements Runnable {
	private final Audio46029 activity;

	public BlinkListener(Audio46029 activity) {
		this.activity = activity;
	}

	@Override public void run() {
		ProgressUpdater updater = activity.progressUpdater;
		TextView view = activity.currentTimeView;

		if (updater.running) {
			if (view != null) {
				view.setVisibility((view.getVisibility() == View.VISIBLE) ? View.INVISIBLE : View.VISIBLE);
			}

			updater.handler.postDelayed(this, updater.delay);
		}
	}
}
