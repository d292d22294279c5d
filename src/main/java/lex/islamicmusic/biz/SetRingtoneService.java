/*
 * Copies one audio item, from the app's assets or from a URL, into the public ringtones,
 * notifications or alarms folder, and makes it the default sound of the requested RingtoneManager
 * type. Each start command does this work on its own thread, so several requests can run at once.
 * The outcome goes out as a RINGTONE_SET broadcast carrying the type and item, or as an ERROR
 * broadcast carrying the type and the exception message.
 */
package lex.islamicmusic.biz;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Copies an audio item to a public folder and sets it as the default ringtone, notification or alarm sound.
 */
public class SetRingtoneService extends Service {
	private static final String PREFIX = "lex.islamicmusic.biz.SetRingtoneService.";
	private static final String AUDIO_ITEM = PREFIX + "AUDIO_ITEM";
	private static final String AUDIO_FOLDER = PREFIX + "AUDIO_FOLDER";
	private static final String RINGTONE_TYPE = PREFIX + "RINGTONE_TYPE";
	private static final String RINGTONE_SET = PREFIX + "RINGTONE_SET";
	private static final String ERROR = PREFIX + "ERROR";
	private static final String ERROR_MESSAGE = PREFIX + "ERROR_MESSAGE";

	@Override public IBinder onBind(Intent intent) {
		return null;
	}

	@Override public int onStartCommand(Intent intent, int flags, final int startId) {
		final AudioItem item = (AudioItem)intent.getParcelableExtra(AUDIO_ITEM);
		String extraFolder = intent.getStringExtra(AUDIO_FOLDER);
		// Without a folder, the item name is used as the asset path.
		final String folder = (extraFolder == null) ? "" : extraFolder;
		// Without a type extra, the item becomes the phone ringtone.
		final int type = intent.getIntExtra(RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);

		new Thread(new Runnable() {
			@Override public void run() {
				setRingtone(item, folder, type);
				// stopSelf(startId) stops the service only when this is the latest start, so an
				// earlier thread finishing leaves later work running.
				stopSelf(startId);
			}
		}).start();

		return START_NOT_STICKY;
	}

	/** Copies the item, registers it with the media store and makes it the default sound of the type. */
	private void setRingtone(AudioItem item, String folder, int type) {
		File file = null;

		try {
			if (item == null) {
				throw new IOException("No audio item");
			}

			File dir = Environment.getExternalStoragePublicDirectory(directoryFor(type));
			dir.mkdirs();

			String name = item.getName();
			// Only the last path segment names the copy: "a/b/c.mp3" gives "c.mp3", and a name
			// without "/" is kept whole.
			String fileName = name.substring(name.lastIndexOf('/') + 1);

			// Folder "x" and name "y.mp3" open asset "x/y.mp3"; items that are not assets are
			// opened as URLs.
			InputStream in = item.isAsset()
				? getAssets().open(folder.isEmpty() ? name : folder + "/" + name)
				: new URL(name).openStream();

			try {
				// Set only now, so that a failed source leaves the file of an earlier attempt.
				file = new File(dir, fileName);
				copy(in, file);
			} finally {
				in.close();
			}

			String path = file.getAbsolutePath();
			String title = item.getTitle();
			ContentValues values = new ContentValues();

			values.put(MediaStore.MediaColumns.DATA, path);
			// A missing or empty title falls back to the file name.
			values.put(MediaStore.MediaColumns.TITLE, (title == null || title.isEmpty()) ? fileName : title);
			values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
			// The flag that matches the type is set; an unknown type still lands in the ringtones
			// folder but sets none of the three flags.
			values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
			values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
			values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
			values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

			Uri uri = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(path), values);

			// If the media store returns no row, the plain file URI is used instead.
			if (uri == null) {
				uri = Uri.fromFile(file);
			}

			RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);

			Intent result = new Intent(RINGTONE_SET);
			result.addCategory(Intent.CATEGORY_DEFAULT);
			result.putExtra(RINGTONE_TYPE, type);
			result.putExtra(AUDIO_ITEM, item);
			sendBroadcast(result);
		} catch (IOException | RuntimeException e) {
			// The file is set only once copying starts, so a failed copy or a later failure
			// deletes it.
			if (file != null) {
				file.delete();
			}

			Intent result = new Intent(ERROR);
			result.addCategory(Intent.CATEGORY_DEFAULT);
			result.putExtra(RINGTONE_TYPE, type);
			result.putExtra(ERROR_MESSAGE, e.getMessage());
			sendBroadcast(result);
		}
	}

	/** The public folder for the ringtone type. */
	private static String directoryFor(int type) {
		switch (type) {
		case RingtoneManager.TYPE_NOTIFICATION:
			return Environment.DIRECTORY_NOTIFICATIONS;
		case RingtoneManager.TYPE_ALARM:
			return Environment.DIRECTORY_ALARMS;
		default:
			return Environment.DIRECTORY_RINGTONES;
		}
	}

	/** Writes the stream to the file. */
	private static void copy(InputStream in, File file) throws IOException {
		OutputStream out = new FileOutputStream(file);

		try {
			byte[] buffer = new byte[8192];
			int count;

			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} finally {
			out.close();
		}
	}
}
