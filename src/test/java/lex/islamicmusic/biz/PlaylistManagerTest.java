/*
 * Checks the screen's playlist file: the first start expands and saves it, later starts reload it,
 * and refresh, stop and restart expand, save and reload it. It also covers hand-written and broken
 * files. markSavedFile changes the saved title so that a row can show whether the list came from
 * the file or from a new expansion. host.step delivers one started intent at a time, so the LOAD
 * and EXPAND intents can be checked one by one.
 */
package lex.islamicmusic.biz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Audio46029_PlaylistManager loading, expanding and saving the screen's playlist.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
	private static final String ACTION = "lex.islamicmusic.biz.Audio46029.PlaylistManager.action.";

	private final Host host = new Host();
	/**
	 * The same file name Host.savePlaylist writes, in the app's private files directory.
	 */
	private final File file = host.app.getFileStreamPath("Audio46029_playlist.json");

	private String row(Audio46029 activity, int position) {
		return ((TextView)activity.getListView().getChildAt(position).findViewById(R.id.row_title)).getText().toString();
	}

	private void write(String json) throws Exception {
		Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The saved playlist with its first title changed, so a load is told from an expansion.
	 */
	private void markSavedFile() throws Exception {
		write(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
			.replace("Morning Nasheed", "Loaded from file").replace("\"SHUFFLE\"", "\"SEQUENTIAL\""));
	}

	@Test public void firstStartExpandsSavesAndListsWithTheSpinnerMeanwhile() {
		host.controller = Robolectric.buildActivity(Audio46029.class).setup();

		Audio46029 activity = host.controller.get();
		MenuItem refresh = PlaylistScreenTest.optionsMenu(activity).findItem(R.id.refresh);

		// The first step delivers LOAD, which finds no file. The status is still NOT_LOADED, and
		// the refresh item shows its spinner as an action view.
		assertEquals(ACTION + "LOAD", host.step().getAction());
		assertEquals(PlaylistStatus.NOT_LOADED, Audio46029_PlaylistManager.getStatus(activity));
		assertNotNull(refresh.getActionView());

		// The second step delivers EXPAND, which clears the spinner, writes the file and fills
		// three rows.
		assertEquals(ACTION + "EXPAND", host.step().getAction());
		assertNull(refresh.getActionView());
		assertTrue(file.exists());
		assertEquals(3, activity.getListView().getChildCount());
		assertEquals("Night Melody", row(activity, 2));
	}

	@Test public void laterStartsLoadTheSavedFileWhileItIsLessThanADayOld() throws Exception {
		Audio46029 activity = host.start();

		activity.findViewById(R.id.indicator_shuffle_box).performClick();
		host.controller.pause().stop().destroy();
		host.pump();
		markSavedFile();

		activity = host.start();
		assertEquals(PlaylistStatus.SAVED, Audio46029_PlaylistManager.getStatus(activity));
		assertEquals("Loaded from file", row(activity, 0));
		assertEquals(3, activity.getListView().getChildCount());
		assertEquals(PlaylistMode.SHUFFLE, activity.playlist.getMode());

		host.controller.pause().stop().destroy();
		host.pump();
		markSavedFile();
		// 25 hours is more than a day, so the file is treated as stale and the list is expanded
		// again, bringing back the original first title.
		assertTrue(file.setLastModified(System.currentTimeMillis() - (25L * 60L * 60L * 1000L)));

		activity = host.start();
		assertEquals("Morning Nasheed", row(activity, 0));
	}

	@Test public void refreshStopAndRestartExpandSaveAndReload() throws Exception {
		Audio46029 activity = host.start();
		Playlist first = activity.playlist;

		assertTrue(activity.onOptionsItemSelected(PlaylistScreenTest.optionsMenu(activity).findItem(R.id.refresh)));
		host.pump();
		// Refresh replaces the playlist object rather than changing it in place.
		assertNotSame(first, activity.playlist);
		assertEquals(3, activity.getListView().getChildCount());

		// Stopping the screen must write the file again after it has been deleted.
		assertTrue(file.delete());
		host.controller.pause().stop();
		host.pump();
		assertTrue(file.exists());

		markSavedFile();
		host.controller.restart().resume();
		host.pump();
		assertEquals("Loaded from file", row(activity, 0));
	}

	@Test public void handWrittenPlaylistWithRemoteAndLiveItemsLoads() throws Exception {
		host.savePlaylist("{\"name\":\"http://127.0.0.1:8080/talk.mp3\",\"title\":\"Remote talk\",\"source\":\"REMOTE\"},"
			+ "{\"name\":\"http://127.0.0.1:8080/live\",\"title\":\"Live radio\",\"source\":\"LIVE\"}");

		Audio46029 activity = host.start();

		assertEquals(2, activity.getListView().getChildCount());
		assertEquals("Remote talk", row(activity, 0));
		assertEquals("Live radio", row(activity, 1));
		assertTrue(activity.playlist.getItem(1).getSource().isLive());
		assertEquals("Remote talk", host.audio.getTrackTitle());
	}

	@Test public void brokenFileIsExpandedAgainAndAFailedExpansionHidesTheSpinner() throws Exception {
		// Unparsable JSON is treated like a missing file, so the start still ends with the three
		// expanded rows.
		write("{\"key\": broken");

		Audio46029 activity = host.start();

		assertEquals(3, activity.getListView().getChildCount());

		Menu menu = PlaylistScreenTest.optionsMenu(activity);

		activity.onOptionsItemSelected(menu.findItem(R.id.refresh));
		assertNotNull(menu.findItem(R.id.refresh).getActionView());

		// Taking the intent off the queue keeps pump from delivering the original, so only the
		// altered copy is delivered.
		Intent expand = shadowOf(host.app).getNextStartedService();

		assertEquals(ACTION + "EXPAND", expand.getAction());
		// Replaces the titles resource the expansion reads, so that the expansion ends in
		// ERROR_EXPANDING. The spinner must still go away and the three existing rows must stay.
		expand.putExtra("lex.islamicmusic.biz.PlaylistManager.extra.TITLES_RES_ID", 0x7f0affff);
		host.deliver(expand);
		host.pump();

		assertEquals(PlaylistStatus.ERROR_EXPANDING, Audio46029_PlaylistManager.getStatus(activity));
		assertNull(menu.findItem(R.id.refresh).getActionView());
		assertEquals(3, activity.getListView().getChildCount());
	}
}
