package lex.islamicmusic.biz;

/**
 * Moves the seek bar and the current time to the service's position once a second while this
 * playlist plays.
 */
public class ProgressRunnable implements Runnable {
	private final Audio46029 activity;

	public ProgressRunnable(Audio46029 activity) {
		this.activity = activity;
	}

	@Override public void run() {
		if ((activity.seekBar != null) && activity.isPlayingPlaylist() && activity.audioService.isPlaying()) {
			int position = activity.audioService.getPosition();

			activity.seekBar.setProgress(position);
			Audio46029.showCurrentTime(activity, TimeFormat.format(position));

			// Drops any other pending tick, so repeated updateSeekBar calls keep one tick a second.
			activity.seekBar.removeCallbacks(this);
			activity.seekBar.postDelayed(this, 1000L);
		}
	}
}
