package lex.islamicmusic.biz;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog cancels the track info loader and removes the dialog.
 */
public class ProgressCancelListener implements DialogInterface.OnCancelListener {
	private final Audio46029 activity;

	public ProgressCancelListener(Audio46029 activity) {
		this.activity = activity;
	}

	@Override public void onCancel(DialogInterface dialog) {
		if (activity.trackInfoLoader != null) {
			activity.trackInfoLoader.cancel(true);
		}

		Audio46029.clearTrackInfoLoader(activity);
		Audio46029.clearTrackInfoItem(activity);
		activity.removeDialog(3);
	}
}
