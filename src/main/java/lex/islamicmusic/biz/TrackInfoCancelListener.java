package lex.islamicmusic.biz;

import android.content.DialogInterface;

/**
 * Cancelling the track info dialog closes it, and the next one opens scrolled to the top.
 */
public class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
	private final Audio46029 activity;

	public TrackInfoCancelListener(Audio46029 activity) {
		this.activity = activity;
	}

	@Override public void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
		Audio46029.resetTrackInfoScroll(activity);
	}
}
