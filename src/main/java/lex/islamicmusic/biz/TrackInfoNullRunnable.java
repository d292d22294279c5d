package lex.islamicmusic.biz;

import android.widget.Toast;

/**
 * Closes the progress dialog when there is no item to get the info of.
 */
public class TrackInfoNullRunnable implements Runnable {
	private final Audio46029 activity;

	public TrackInfoNullRunnable(Audio46029 activity) {
		this.activity = activity;
	}

	@Override public void run() {
		activity.dismissDialog(3);
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
	}
}
