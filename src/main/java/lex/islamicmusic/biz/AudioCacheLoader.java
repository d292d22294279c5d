/*
 * Reads the parcel bytes that AudioCacheSaver wrote to a private file and rebuilds an
 * AudioCacheMap from them. It then broadcasts the map, or an error, to this package only. Each
 * start handles one file and then stops only that start.
 */
package lex.islamicmusic.biz;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import java.io.IOException;
import java.nio.file.Files;

/**
 * Reads an AudioCacheMap from the private file written by AudioCacheSaver, then broadcasts LOADED
 * with the map, or ERROR, with the file name.
 */
public class AudioCacheLoader extends Service {

	@Override public int onStartCommand(Intent intent, int flags, int startId) {
		String filename = intent.getStringExtra("lex.islamicmusic.biz.extra.FILENAME");
		Intent result;
		try {
			AudioCacheMap map = load(filename);
			result = new Intent("lex.islamicmusic.biz.AudioCacheLoader.broadcast.LOADED");
			result.putExtra("lex.islamicmusic.biz.extra.AUDIO_CACHE", map);
		} catch (IOException | RuntimeException e) {
			result = new Intent("lex.islamicmusic.biz.AudioCacheLoader.broadcast.ERROR");
		}

		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.setPackage(getPackageName());
		result.putExtra("lex.islamicmusic.biz.extra.FILENAME", filename);
		sendBroadcast(result);

		stopSelf(startId);
		return START_NOT_STICKY;
	}

	private AudioCacheMap load(String filename) throws IOException {
		byte[] bytes = Files.readAllBytes(getFileStreamPath(filename).toPath());

		// The bytes are unmarshalled into a pooled Parcel and read from position 0, in the field
		// order writeToParcel used. The parcel is recycled even when reading throws.
		Parcel p = Parcel.obtain();
		try {
			p.unmarshall(bytes, 0, bytes.length);
			p.setDataPosition(0);
			return AudioCacheMap.CREATOR.createFromParcel(p);
		} finally {
			p.recycle();
		}
	}

	@Override public IBinder onBind(Intent intent) {
		return null;
	}
}
