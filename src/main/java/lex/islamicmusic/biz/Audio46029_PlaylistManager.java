package lex.islamicmusic.biz;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import org.json.JSONException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Loads, expands and saves Audio46029's playlist as JSON in the app's files. The playlist to expand
 * or save is handed over by setPlaylist, and the result is taken back with getLoadedPlaylist when
 * the PLAYLIST_LOADED or PLAYLIST_EXPANDED broadcast arrives.
 */
public class Audio46029_PlaylistManager extends Service {
	private static final String ACTION = "lex.islamicmusic.biz.Audio46029.PlaylistManager.action.";
	private static final String BROADCAST = "lex.islamicmusic.biz.Audio46029.PlaylistManager.broadcast.";
	private static final String EXTRA = "lex.islamicmusic.biz.PlaylistManager.extra.";

	private static Playlist playlist;
	private static Playlist loadedPlaylist;
	private static PlaylistStatus status = PlaylistStatus.NONE;

	public static void setPlaylist(Playlist handedOver) {
		playlist = handedOver;
	}

	public static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	public static PlaylistStatus getStatus(Context context) {
		return status;
	}

	public static boolean isRunning(Context context) {
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING) || (status == PlaylistStatus.SAVING);
	}

	public static boolean isExpanding(Context context) {
		return status == PlaylistStatus.EXPANDING;
	}

	public static boolean isPlaylistSaving(Context context) {
		return status == PlaylistStatus.SAVING;
	}

	@Override public IBinder onBind(Intent intent) {
		return null;
	}

	@Override public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		String filename = intent.getStringExtra(EXTRA + "FILENAME");

		if ((ACTION + "LOAD").equals(action)) {
			load(filename, intent.getLongExtra(EXTRA + "MAX_AGE_MILLISECS", 0L));
		} else if ((ACTION + "EXPAND").equals(action)) {
			expand(intent, filename);
		} else if ((ACTION + "SAVE").equals(action)) {
			save(playlist, filename);
		}

		stopSelf(startId);

		return START_NOT_STICKY;
	}

	/**
	 * A file older than maxAgeMillis, missing or unreadable is not loaded. A maxAgeMillis of 0 takes
	 * a file of any age.
	 */
	private void load(String filename, long maxAgeMillis) {
		status = PlaylistStatus.LOADING;

		File file = getFileStreamPath(filename);

		if (file.exists() && ((maxAgeMillis == 0) || ((System.currentTimeMillis() - file.lastModified()) <= maxAgeMillis))) {
			try {
				loadedPlaylist = Playlist.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
				status = PlaylistStatus.LOADED;
				broadcast("PLAYLIST_LOADED");
				return;
			} catch (IOException | JSONException | IllegalArgumentException e) {
				// Not loaded: the playlist is expanded again.
			}
		}

		status = PlaylistStatus.NOT_LOADED;
		broadcast("PLAYLIST_NOT_LOADED");
	}

	/**
	 * Fills the handed-over playlist from the four track arrays named in the intent, and saves it
	 * when SAVE_AFTER_EXPANDING is set.
	 */
	private void expand(Intent intent, String filename) {
		status = PlaylistStatus.EXPANDING;

		try {
			playlist.addItems(getResources(), intent.getIntExtra(EXTRA + "FILES_RES_ID", 0),
				intent.getIntExtra(EXTRA + "TITLES_RES_ID", 0), intent.getIntExtra(EXTRA + "DESCRIPTIONS_RES_ID", 0),
				intent.getIntExtra(EXTRA + "TRACK_TYPES_RES_ID", 0));
		} catch (RuntimeException e) {
			status = PlaylistStatus.ERROR_EXPANDING;
			broadcast("ERROR");
			return;
		}

		loadedPlaylist = playlist;
		status = PlaylistStatus.EXPANDED;

		if (intent.getBooleanExtra(EXTRA + "SAVE_AFTER_EXPANDING", false)) {
			save(loadedPlaylist, filename);
		}

		broadcast("PLAYLIST_EXPANDED");
	}

	private void save(Playlist playlist, String filename) {
		status = PlaylistStatus.SAVING;

		try (FileOutputStream out = openFileOutput(filename, MODE_PRIVATE)) {
			out.write(playlist.toJson().getBytes(StandardCharsets.UTF_8));
			status = PlaylistStatus.SAVED;
			broadcast("PLAYLIST_SAVED");
		} catch (IOException | JSONException | RuntimeException e) {
			status = PlaylistStatus.ERROR_SAVING;
			broadcast("ERROR");
		}
	}

	private void broadcast(String name) {
		Intent intent = new Intent(BROADCAST + name);

		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setPackage(getPackageName());
		intent.putExtra(EXTRA + "STATUS", status.name());
		sendBroadcast(intent);
	}
}
