package lex.islamicmusic.biz;

import android.os.Handler;

/**
 * Runs its runnable every delay milliseconds while running; Audio46029's start and stop
 * ProgressUpdates post and remove it.
 */
public class ProgressUpdater {
	final Handler handler = new Handler();
	final Runnable runnable;
	final long delay = 500L;
	boolean running;

	public ProgressUpdater(Runnable runnable) {
		this.runnable = runnable;
	}
}
