/*
 * Drives AudioCacheService through started intents and direct calls, then reads the outcome three
 * ways: its status and file queries, the files on disk, and the broadcasts the shadow application
 * recorded. A LocalServer answers three fixed paths, and downloads run on other threads.
 * Host.waitFor therefore pumps the looper and the started services until the status settles. Each
 * test builds its own Host, cache and server, and the server is stopped after each test.
 */
package lex.islamicmusic.biz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * AudioCacheService downloading into the cache, cancelling, deleting, saving and loading, by its
 * own intents and calls, against an HTTP server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
	/**
	 * Action and extra names are these prefixes plus a suffix such as DOWNLOAD or FROM_URI.
	 */
	private static final String ACTION = "lex.islamicmusic.biz.AudioCache.action.";
	private static final String BROADCAST = "lex.islamicmusic.biz.AudioCache.broadcast.";
	private static final String EXTRA = "lex.islamicmusic.biz.extra.";

	private final Host host = new Host();
	/**
	 * The same service instance Host binds for the screen, so calls made here and calls made
	 * through intents reach one cache.
	 */
	private final AudioCacheService cache = host.cache;
	private final LocalServer server;

	public AudioCacheTest() throws Exception {
		// song.mp3 is a plain audio body. page.mp3 is refused for its text/html type. slow.mp3
		// holds back its body for 2000 ms after the headers, so a download of it stays in
		// DOWNLOADING long enough to be cancelled.
		server = new LocalServer()
			.serve("/song.mp3", new byte[20000], 0, "Content-Type", "audio/mpeg")
			.serve("/page.mp3", new byte[100], 0, "Content-Type", "text/html; charset=utf-8")
			.serve("/slow.mp3", new byte[20000], 2000, "Content-Type", "audio/mpeg");
	}

	@After public void stopServer() {
		server.close();
	}

	private void send(String action, String extra, String value) {
		// Pumping right after the start delivers the intent to onStartCommand and runs whatever it
		// posts to the main looper.
		host.app.startService(new Intent(ACTION + action, null, host.app, AudioCacheService.class).putExtra(EXTRA + extra, value));
		host.pump();
	}

	/**
	 * The AudioCache broadcasts sent so far, as "ACTION value" with the FILE, FILENAME or STATUS extra.
	 */
	private List<String> broadcasts() {
		List<String> sent = new ArrayList<>();

		for (Intent intent : shadowOf(host.app).getBroadcastIntents()) {
			if (intent.getAction().startsWith(BROADCAST)) {
				// STATUS is checked before FILENAME, and FILENAME before FILE. A STATUS_CHANGE
				// broadcast therefore shows its status, and a SAVED or LOADED broadcast shows its
				// file name.
				String value = intent.hasExtra(EXTRA + "STATUS") ? intent.getStringExtra(EXTRA + "STATUS")
					: intent.hasExtra(EXTRA + "FILENAME") ? intent.getStringExtra(EXTRA + "FILENAME") : intent.getStringExtra(EXTRA + "FILE");

				sent.add(intent.getAction().substring(BROADCAST.length()) + " " + value);
			}
		}

		return sent;
	}

	private Intent last(String action) {
		List<Intent> intents = shadowOf(host.app).getBroadcastIntents();

		// Walks backwards so that, after repeated downloads, the newest broadcast of that action
		// is returned. Null means none was sent.
		for (int i = intents.size() - 1; i >= 0; --i) {
			if ((BROADCAST + action).equals(intents.get(i).getAction())) {
				return intents.get(i);
			}
		}

		return null;
	}

	private void download(String url) throws Exception {
		host.app.startService(new Intent(ACTION + "DOWNLOAD", null, host.app, AudioCacheService.class)
			.putExtra(EXTRA + "FROM_URI", url).putExtra(EXTRA + "AUTOPLAY", true));
		// Both QUEUED and DOWNLOADING must be excluded, because the status passes through both
		// before it reaches DOWNLOADED, ERROR or READY.
		host.waitFor(() -> cache.getStatus(url) != CacheStatus.QUEUED && cache.getStatus(url) != CacheStatus.DOWNLOADING);
	}

	@Test public void downloadLandsInTheCacheAndIsThenAlreadyThere() throws Exception {
		String url = server.url("/song.mp3");

		download(url);

		File file = new File(cache.getFilePath(url));

		assertEquals(CacheStatus.DOWNLOADED, cache.getStatus(url));
		assertTrue(cache.isCached(url));
		assertEquals(20000, file.length());
		assertEquals(new File(cache.getCacheDirectory()), file.getParentFile());
		// The complete broadcast list for one fresh download: two status changes, the DOWNLOADING
		// notice, then DOWNLOADED with its status change first.
		assertEquals(List.of("STATUS_CHANGE QUEUED", "STATUS_CHANGE DOWNLOADING", "DOWNLOADING null", "STATUS_CHANGE DOWNLOADED",
			"DOWNLOADED null"), broadcasts());
		assertTrue(last("DOWNLOADED").getBooleanExtra(EXTRA + "AUTOPLAY", false));

		// A second request for a cached URL downloads nothing. It answers ALREADY_IN_CACHE with
		// the existing path and leaves the status READY.
		download(url);
		assertEquals(file.getPath(), last("ALREADY_IN_CACHE").getStringExtra(EXTRA + "TO_PATH"));
		assertEquals(CacheStatus.READY, cache.getStatus(url));
	}

	@Test public void refusedFailedAndCancelledDownloadsEndSo() throws Exception {
		String page = server.url("/page.mp3");
		String missing = server.url("/missing.mp3");
		String slow = server.url("/slow.mp3");

		download(page);
		assertEquals(CacheStatus.ERROR, cache.getStatus(page));
		assertEquals("Unacceptable content type: text/html", last("ERROR").getStringExtra(EXTRA + "ERROR_MESSAGE"));
		assertEquals(page, last("ERROR").getStringExtra(EXTRA + "FILE"));
		assertFalse(new File(cache.getFilePath(page)).exists());

		// No context is registered for this path, so the server answers 404 and the download ends
		// in ERROR with nothing cached.
		download(missing);
		assertEquals(CacheStatus.ERROR, cache.getStatus(missing));
		assertFalse(cache.isCached(missing));

		host.app.startService(new Intent(ACTION + "DOWNLOAD", null, host.app, AudioCacheService.class).putExtra(EXTRA + "FROM_URI", slow));
		// Waits only for DOWNLOADING, because the server's 2000 ms delay guarantees the body has
		// not arrived when cancelDownload runs.
		host.waitFor(() -> cache.getStatus(slow) == CacheStatus.DOWNLOADING);
		cache.cancelDownload(slow);
		host.waitFor(() -> cache.getStatus(slow) == CacheStatus.CANCELLED);
		assertFalse(new File(cache.getFilePath(slow)).exists());
	}

	@Test public void deleteRemovesTheCachedFileAndNoOther() throws Exception {
		String url = server.url("/song.mp3");
		// The query string makes a second URL for the same body, which gives a separate cache
		// entry; deleting the first must leave this one intact.
		String other = url + "?id=2";

		download(url);
		download(other);

		File file = new File(cache.getFilePath(url));

		send("DELETE", "FROM_URI", url);
		host.waitFor(() -> last("DELETED") != null);

		assertFalse(file.exists());
		assertFalse(cache.isCached(url));
		assertEquals(20000, new File(cache.getFilePath(other)).length());
		assertEquals(file.getPath(), last("DELETED").getStringExtra(EXTRA + "TO_PATH"));
	}

	@Test public void savedStoreLoadsBackAndAnotherLoadSavesFirst() throws Exception {
		String url = server.url("/song.mp3");

		// Trace of the broadcasts: SAVED empty.dat; then SAVED full.dat; then LOADED empty.dat,
		// with no save because no store was loaded yet; then LOADED full.dat.
		send("SAVE_CACHE", "FILENAME", "empty.dat");
		download(url);
		send("SAVE_CACHE", "FILENAME", "full.dat");
		send("LOAD_CACHE", "FILENAME", "empty.dat");
		assertFalse(cache.hasItem(url));

		send("LOAD_CACHE", "FILENAME", "full.dat");
		assertTrue(cache.isCached(url));
		assertEquals(CacheStatus.DOWNLOADED, cache.getStatus(url));

		// Adds an item to the loaded full.dat store. requestLoad then saves full.dat before
		// loading empty.dat, which is why the last two broadcasts are SAVED full.dat and LOADED
		// empty.dat.
		cache.setProgress("http://127.0.0.1/other.mp3", 5);
		cache.requestLoad("empty.dat");
		host.pump();

		List<String> sent = broadcasts();

		assertEquals("SAVED empty.dat", sent.get(0));
		assertEquals(List.of("SAVED full.dat", "LOADED empty.dat", "LOADED full.dat", "SAVED full.dat", "LOADED empty.dat"),
			sent.subList(sent.size() - 5, sent.size()));
		assertFalse(cache.hasItem(url));

		// The store loaded before was saved with its new item.
		send("LOAD_CACHE", "FILENAME", "full.dat");
		assertTrue(cache.hasItem("http://127.0.0.1/other.mp3"));
	}

	@Test public void screenBindsTheCacheAndMarksCachedRows() throws Exception {
		String url = server.url("/song.mp3");

		download(url);
		// Only the first URL is in the cache, so only the first row shows its cached mark.
		host.savePlaylist("{\"name\":\"" + url + "\",\"title\":\"Song\",\"source\":\"REMOTE\"},"
			+ "{\"name\":\"" + server.url("/slow.mp3") + "\",\"title\":\"Slow\",\"source\":\"REMOTE\"}");

		Audio46029 activity = host.start();

		assertSame(cache, activity.cacheService);
		assertEquals(View.VISIBLE, activity.getListView().getChildAt(0).findViewById(R.id.row_cached).getVisibility());
		assertEquals(View.GONE, activity.getListView().getChildAt(1).findViewById(R.id.row_cached).getVisibility());

		// Pausing and stopping the screen must unbind it from the cache service.
		host.controller.pause().stop();
		assertFalse(activity.cacheServiceBound);
	}
}
