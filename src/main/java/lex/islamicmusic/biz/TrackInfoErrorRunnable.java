package lex.islamicmusic.biz;

import android.widget.Toast;

/**
 * Closes the progress dialog and tells that the item's info could not be had.
 */
public class TrackInfoErrorRunnable implements Runnable {
	private final Audio46029 activity;
	private final AudioItem item;

	public TrackInfoErrorRunnable(Audio46029 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override public void run() {
		Audio46029.clearTrackInfoLoader(activity);
		Audio46029.clearTrackInfoItem(activity);
		activity.dismissDialog(3);
		activity.removeDialog(3);
		Toast.makeText(activity, activity.getString(R.string.unable_to_get_track_info, item.getTitle()), Toast.LENGTH_LONG)
			.show();
	}
}
