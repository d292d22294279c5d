/*
 * Keeps the AudioCacheService from the binder in the activity and sets cacheServiceBound on
 * connect. Both are cleared on disconnect, so the flag tells whether the field holds a service.
 */
package lex.islamicmusic.biz;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class CacheServiceConnection implements ServiceConnection {
	private final Audio46029 activity;

	public CacheServiceConnection(Audio46029 activity) {
		this.activity = activity;
	}

	@Override public void onServiceConnected(ComponentName name, IBinder binder) {
		activity.cacheService = ((AudioCacheBinder)binder).getService();
		activity.cacheServiceBound = true;
	}

	@Override public void onServiceDisconnected(ComponentName name) {
		activity.cacheService = null;
		activity.cacheServiceBound = false;
	}
}
