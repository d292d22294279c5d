/*
 * Drives SetRingtoneService end to end: a stub media store provider records what the service
 * inserts, and each run starts the service with an item, the Audio46029 folder and TYPE_ALARM,
 * then waits for the broadcast it sends back. One test checks the copied file, the store entry and
 * the default alarm; the other checks that a missing asset sends an error and changes nothing
 * already set.
 */
package lex.islamicmusic.biz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * SetRingtoneService started with an item, its folder and a sound type.
 */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneTest {
	/**
	 * All extras and result actions are named under this prefix.
	 */
	private static final String PREFIX = "lex.islamicmusic.biz.SetRingtoneService.";

	/**
	 * The device's media store: it files each inserted sound under a new id, as audio/mpeg.
	 */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Holds the values of the latest insert, or null after a test clears it.
		 */
		ContentValues inserted;

		@Override public boolean onCreate() {
			return true;
		}

		@Override public Uri insert(Uri uri, ContentValues values) {
			inserted = values;
			// Every insert gets id 7, which the success test expects at the end of the default
			// alarm URI.
			return ContentUris.withAppendedId(uri, 7);
		}

		@Override public String getType(Uri uri) {
			return "audio/mpeg";
		}

		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		@Override public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}
	}

	private final Host host = new Host();
	/**
	 * Registered under MediaStore.AUTHORITY, so the service's inserts reach this stub.
	 */
	private final MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);

	private Intent setAlarm(String name) throws Exception {
		host.app.startService(new Intent(host.app, SetRingtoneService.class)
			.putExtra(PREFIX + "AUDIO_ITEM", new AudioItem(name, "Morning", "", "", "", "", AudioSource.ASSET, false))
			.putExtra(PREFIX + "AUDIO_FOLDER", "Audio46029")
			.putExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_ALARM));

		// The count is read after startService, and the first broadcast beyond it is taken as the
		// service's reply.
		List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
		int before = sent.size();

		host.waitFor(() -> sent.size() > before);

		return sent.get(before);
	}

	@Test public void assetBecomesTheAlarmSound() throws Exception {
		Intent result = setAlarm("track1.mp3");
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS), "track1.mp3");

		assertEquals(PREFIX + "RINGTONE_SET", result.getAction());
		assertEquals(16790, file.length());
		// The store entry must point at the copy in the public alarms folder, flagged as an alarm
		// and not as a ringtone.
		assertEquals(file.getAbsolutePath(), media.inserted.getAsString(MediaStore.MediaColumns.DATA));
		assertEquals("Morning", media.inserted.getAsString(MediaStore.MediaColumns.TITLE));
		assertTrue(media.inserted.getAsBoolean(MediaStore.Audio.AudioColumns.IS_ALARM));
		assertFalse(media.inserted.getAsBoolean(MediaStore.Audio.AudioColumns.IS_RINGTONE));
		assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), 7),
			RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_ALARM));
	}

	@Test public void missingAssetKeepsTheSoundAlreadySet() throws Exception {
		setAlarm("track1.mp3");

		String alarm = Settings.System.getString(host.app.getContentResolver(), Settings.System.ALARM_ALERT);

		// Clearing it lets assertNull prove that the failing run inserted nothing.
		media.inserted = null;

		Intent result = setAlarm("none/track1.mp3");

		assertEquals(PREFIX + "ERROR", result.getAction());
		assertNull(media.inserted);
		assertEquals(alarm, Settings.System.getString(host.app.getContentResolver(), Settings.System.ALARM_ALERT));
		// The failing name shares the base name track1.mp3, so the earlier 16790-byte copy must
		// survive whole.
		assertEquals(16790, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS), "track1.mp3").length());
	}
}
