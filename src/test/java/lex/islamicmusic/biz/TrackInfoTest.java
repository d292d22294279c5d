package lex.islamicmusic.biz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The track info dialog for asset, remote and live items.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
	private final Host host = new Host();
	private LocalServer server;

	@After public void stopServer() {
		if (server != null) {
			server.close();
		}
	}

	private void showTrackInfo(Audio46029 activity, int position) {
		// Robolectric prepares a dialog only when it creates it, a device at each show. The screen
		// removes the progress dialog itself once it is done.
		activity.removeDialog(2);
		activity.onContextItemSelected(PlaylistScreenTest.contextMenu(activity, position).getItem(0));
		host.pump();
	}

	private static String field(Dialog dialog, int id) {
		TextView view = (TextView)dialog.findViewById(id);

		return (view.getVisibility() == View.VISIBLE) ? view.getText().toString() : null;
	}

	/**
	 * Starts the screen on a saved playlist of a remote file, a live stream and two other URLs.
	 */
	private Audio46029 startWithServer(String description) throws Exception {
		byte[] metadata = new byte[32];
		byte[] text = "StreamTitle='Live Song';".getBytes(StandardCharsets.UTF_8);
		byte[] live = new byte[16 + 1 + metadata.length];

		System.arraycopy(text, 0, live, 17, text.length);
		live[16] = 2;
		server = new LocalServer()
			.serve("/talk.mp3", Files.readAllBytes(Paths.get("src/main/assets/Audio46029/track2.mp3")), 0)
			.serve("/live", live, 0, "icy-name", "Station One", "icy-description", "News and songs", "icy-metaint", "16")
			.serve("/plain.mp3", new byte[400], 0)
			.serve("/slow.mp3", new byte[400], 3000);
		host.savePlaylist("{\"name\":\"" + server.url("/talk.mp3") + "\",\"title\":\"Talk\",\"description\":\"" + description
			+ "\",\"source\":\"REMOTE\"},"
			+ "{\"name\":\"" + server.url("/live") + "\",\"title\":\"Radio\",\"source\":\"LIVE\"},"
			+ "{\"name\":\"" + server.url("/plain.mp3") + "\",\"title\":\"Plain\",\"source\":\"REMOTE\"},"
			+ "{\"name\":\"http://127.0.0.1:1/gone.mp3\",\"title\":\"Gone\",\"source\":\"REMOTE\"},"
			+ "{\"name\":\"" + server.url("/slow.mp3") + "\",\"title\":\"Slow\",\"source\":\"REMOTE\"}");

		return host.start();
	}

	@Test public void assetTrackShowsTheTagsOfItsFile() throws Exception {
		Audio46029 activity = host.start();

		showTrackInfo(activity, 0);
		host.waitFor(() -> activity.showingTrackInfo);

		Dialog dialog = ShadowDialog.getLatestDialog();

		assertTrue(dialog.isShowing());
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
		assertEquals("Morning Nasheed", field(dialog, R.id.title_text));
		assertEquals("Placeholder Ensemble", field(dialog, R.id.artist_text));
		assertEquals("Sample Recordings", field(dialog, R.id.album_text));
		assertEquals("2015", field(dialog, R.id.year_text));
		assertEquals("A short placeholder track for the morning.", field(dialog, R.id.description_text));
		assertNull(field(dialog, R.id.shoutcast_text));
		assertEquals(View.GONE, dialog.findViewById(R.id.shoutcast_heading).getVisibility());

		// A recreate during the fetch prepares its progress dialog before the saved playlist is back.
		// Robolectric keeps no managed dialog across it, so the one a device restores is shown here.
		dialog.cancel();
		activity.onContextItemSelected(PlaylistScreenTest.contextMenu(activity, 0).getItem(0));
		host.controller.recreate();
		host.controller.get().showDialog(3);
		host.pump();
		assertEquals("Unable to get the track info of Morning Nasheed.", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test public void remoteFileAndLiveStreamShowTheirTags() throws Exception {
		Audio46029 activity = startWithServer("A talk");

		showTrackInfo(activity, 0);
		host.waitFor(() -> activity.showingTrackInfo);
		assertEquals("Evening Recitation", field(ShadowDialog.getLatestDialog(), R.id.title_text));
		assertEquals("A talk", field(ShadowDialog.getLatestDialog(), R.id.description_text));

		ShadowDialog.getLatestDialog().cancel();
		showTrackInfo(activity, 1);
		host.waitFor(() -> activity.showingTrackInfo);

		Dialog dialog = ShadowDialog.getLatestDialog();

		assertEquals("Station One", field(dialog, R.id.title_text));
		assertEquals("Live Song", field(dialog, R.id.shoutcast_text));
		assertEquals("News and songs", field(dialog, R.id.description_text));
		assertNull(field(dialog, R.id.artist_text));
	}

	@Test public void untaggedUnreachableAndCancelledLoadsEndCleanly() throws Exception {
		Audio46029 activity = startWithServer("");

		showTrackInfo(activity, 2);
		host.waitFor(() -> activity.showingTrackInfo);
		assertEquals(activity.getString(R.string.track_has_no_title), field(ShadowDialog.getLatestDialog(), R.id.title_text));
		ShadowDialog.getLatestDialog().cancel();

		showTrackInfo(activity, 3);
		host.waitFor(() -> activity.trackInfoLoader == null);
		assertEquals("Unable to get the track info of Gone.", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.showingTrackInfo);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		showTrackInfo(activity, 4);

		TrackInfoLoader loader = activity.trackInfoLoader;

		ShadowDialog.getLatestDialog().cancel();
		host.pump();
		assertTrue(loader.isCancelled());
		assertNull(activity.trackInfoItem);
		assertNull(shadowOf(activity).getDialogById(3));
		Thread.sleep(3500);
		host.pump();
		assertFalse(activity.showingTrackInfo);
	}

	@Test public void openDialogKeepsItsFieldsAndScrollAcrossARecreate() throws Exception {
		Audio46029 activity = startWithServer(new String(new char[400]).replace("\u0000", "line "));

		showTrackInfo(activity, 0);
		host.waitFor(() -> activity.showingTrackInfo);

		ScrollView scroll = (ScrollView)ShadowDialog.getLatestDialog().findViewById(R.id.scrollview);

		scroll.scrollTo(0, 40);
		assertEquals(40, scroll.getScrollY());
		// A device restores each managed dialog on a recreate; a finished progress dialog is not one.
		assertNull(shadowOf(activity).getDialogById(3));

		host.controller.recreate();
		host.pump();

		Audio46029 recreated = host.controller.get();

		assertTrue(recreated.showingTrackInfo);
		assertEquals(5, recreated.getListView().getCount());
		assertNull(recreated.trackInfoItem);
		assertEquals("Evening Recitation", recreated.trackInfoTitle);
		assertEquals("Placeholder Choir", recreated.trackInfoArtist);
		assertEquals(40, recreated.scrollY);
	}
}
