package lex.islamicmusic.biz;

import android.content.DialogInterface;

/**
 * OK on the track info dialog closes it, and the next one opens scrolled to the top.
 */
public class TrackInfoOkListener implements DialogInterface.OnClickListener {
	private final Audio46029 activity;

	public TrackInfoOkListener(Audio46029 activity) {
		this.activity = activity;
	}

	@Override public void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
		Audio46029.resetTrackInfoScroll(activity);
	}
}
