package lex.islamicmusic.biz;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On connect, the activity's playlist is handed to the service, the list is refreshed (which
 * auto-plays once after a fresh start) and the seek bar follows the service.
 */
public class AudioServiceConnection implements ServiceConnection {
	private final Audio46029 activity;

	public AudioServiceConnection(Audio46029 activity) {
		this.activity = activity;
	}

	@Override public void onServiceConnected(ComponentName name, IBinder binder) {
		activity.audioService = ((AudioServiceBinder)binder).getService();
		activity.serviceBound = true;

		Audio46029.syncPlaylist(activity, activity.playlist);
		Audio46029.updateList(activity, activity.getListView());
		activity.updateSeekBar();
	}

	@Override public void onServiceDisconnected(ComponentName name) {
		activity.audioService = null;
		activity.serviceBound = false;
	}
}
