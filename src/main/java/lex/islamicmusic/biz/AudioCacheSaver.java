/*
 * Flattens the AudioCacheMap from its intent into Parcel bytes and writes them to a private app
 * file. It then broadcasts SAVED or ERROR to this package with the file name. Each start handles
 * one map and then stops only that start.
 */
package lex.islamicmusic.biz;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the AudioCacheMap it is started with to a private file, then broadcasts SAVED or ERROR
 * with the file name.
 */
public class AudioCacheSaver extends Service {

	@Override public int onStartCommand(Intent intent, int flags, int startId) {
		String filename = intent.getStringExtra("lex.islamicmusic.biz.extra.FILENAME");
		String action = "lex.islamicmusic.biz.AudioCacheSaver.broadcast.SAVED";
		try {
			// A missing extra fails in writeToParcel and a wrong type fails in the cast. Both are
			// RuntimeExceptions, so they are reported as ERROR, like a failed write.
			save((AudioCacheMap)intent.getParcelableExtra("lex.islamicmusic.biz.extra.AUDIO_CACHE"), filename);
		} catch (IOException | RuntimeException e) {
			action = "lex.islamicmusic.biz.AudioCacheSaver.broadcast.ERROR";
		}

		Intent result = new Intent(action);
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.setPackage(getPackageName());
		result.putExtra("lex.islamicmusic.biz.extra.FILENAME", filename);
		sendBroadcast(result);

		stopSelf(startId);
		return START_NOT_STICKY;
	}

	private void save(AudioCacheMap map, String filename) throws IOException {
		byte[] bytes;
		Parcel p = Parcel.obtain();
		try {
			map.writeToParcel(p, 0);
			bytes = p.marshall();
		} finally {
			p.recycle();
		}

		try (FileOutputStream out = openFileOutput(filename, MODE_PRIVATE)) {
			out.write(bytes);
		}
	}

	@Override public IBinder onBind(Intent intent) {
		return null;
	}
}
