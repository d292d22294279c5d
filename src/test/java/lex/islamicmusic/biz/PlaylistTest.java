/*
 * Checks Playlist behaviour through its public calls, most tests starting from a JSON-built list
 * with known items and no current track. The tests cover lookups, stepping under each repeat mode,
 * a shuffled order, a JSON round trip, when the builder fills items, and the time and sample-size
 * formats. Robolectric supplies the context and resources they need.
 */
package lex.islamicmusic.biz;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the screen and the service rest on: Playlist's indexes, order and JSON, the builder,
 * TimeFormat and SampleSizeCalculator.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
	/**
	 * Builds count items named t0.mp3, t1.mp3 and so on, titled T0, T1 and so on, under the key
	 * Audio46029/p, with no source named on any item; a count of 0 gives an empty list.
	 */
	static Playlist playlist(int count, RepeatMode repeat) throws Exception {
		JSONArray items = new JSONArray();

		for (int i = 0; i < count; ++i) {
			items.put(new JSONObject().put("name", "t" + i + ".mp3").put("title", "T" + i));
		}

		return Playlist.fromJson(new JSONObject().put("key", "Audio46029/p").put("source", "AUTOMATIC")
			.put("mode", "SEQUENTIAL").put("repeat", repeat.name()).put("items", items).toString());
	}

	@Test public void indexesAndLookups() throws Exception {
		Playlist playlist = playlist(3, RepeatMode.OFF);
		AudioItem second = playlist.getItem(1);

		assertEquals("Audio46029", playlist.getFolder());
		assertFalse(playlist.isValidIndex(-1));
		assertTrue(playlist.isValidIndex(2));
		assertFalse(playlist.isValidIndex(3));
		assertNull(playlist.getItem(3));
		assertEquals(-1, playlist.getCurrentIndex());
		assertFalse(playlist.isCurrentIndex(-1));
		// Matching goes by name and source, not title: an ASSET t1.mp3 with another title finds
		// index 1, while a REMOTE one finds none, so items parsed without a source are expected to
		// count as assets.
		assertEquals(1, playlist.indexOf(new AudioItem("t1.mp3", "other", "", "", "", "", AudioSource.ASSET, false)));
		assertEquals(-1, playlist.indexOf(new AudioItem("t1.mp3", "T1", "", "", "", "", AudioSource.REMOTE, false)));
		assertEquals(2, playlist.indexOfName("t2.mp3"));
		assertEquals(-1, playlist.indexOfName("none.mp3"));
		assertEquals("t1.mp3", playlist.getItemFileName(1));
		// isSamePlaylist holds for a one-item list under the same key, while isSameAs fails for a
		// separately parsed list with the same three items.
		assertTrue(playlist.isSamePlaylist(playlist(1, RepeatMode.OFF)));
		assertFalse(playlist.isSameAs(playlist(3, RepeatMode.OFF)));
		assertTrue(AudioItem.areEqual(null, null));
		assertFalse(AudioItem.areEqual(second, null));
	}

	@Test public void advanceAndPreviousFollowTheRepeatMode() throws Exception {
		Playlist playlist = playlist(3, RepeatMode.OFF);

		playlist.setCurrentIndex(0);
		assertFalse(playlist.previous());
		assertTrue(playlist.advance(TrackAdvance.MANUAL));
		assertEquals(1, playlist.getCurrentIndex());
		assertTrue(playlist.previous());
		assertEquals(0, playlist.getCurrentIndex());

		playlist.setCurrentIndex(2);
		// With repeat off, a finished last track stops and the index stays at 2.
		assertFalse(playlist.advance(TrackAdvance.FINISHED));
		assertEquals(2, playlist.getCurrentIndex());

		playlist.setRepeat(RepeatMode.ONE_TRACK);
		// ONE_TRACK replays index 2 when a track finishes, yet a manual advance from the last item
		// still fails.
		assertTrue(playlist.advance(TrackAdvance.FINISHED));
		assertEquals(2, playlist.getCurrentIndex());
		assertFalse(playlist.advance(TrackAdvance.MANUAL));

		playlist.setRepeat(RepeatMode.ALL_TRACKS);
		// ALL_TRACKS wraps both ways: finishing index 2 goes to 0, and previous from 0 goes back
		// to 2.
		assertTrue(playlist.advance(TrackAdvance.FINISHED));
		assertEquals(0, playlist.getCurrentIndex());
		assertTrue(playlist.previous());
		assertEquals(2, playlist.getCurrentIndex());

		assertFalse(playlist(0, RepeatMode.ALL_TRACKS).advance(TrackAdvance.MANUAL));
	}

	@Test public void shuffledOrderPlaysEveryItemOnce() throws Exception {
		Playlist playlist = playlist(20, RepeatMode.OFF);
		Set<Integer> played = new HashSet<>();

		playlist.setMode(PlaylistMode.SHUFFLE);
		playlist.shuffle();

		// advance must stop after all 20 items, and each add must succeed, so no index comes up
		// twice.
		while (playlist.advance(TrackAdvance.MANUAL)) {
			assertTrue(played.add(playlist.getCurrentIndex()));
		}

		assertEquals(20, played.size());
		assertEquals("T0", playlist.getItem(0).getTitle());
	}

	@Test public void jsonKeepsThePlaylist() throws Exception {
		Playlist playlist = new PlaylistBuilder(RuntimeEnvironment.getApplication()).withKey("Audio46029/p")
			.withMode(PlaylistMode.SHUFFLE).withRepeat(RepeatMode.ALL_TRACKS).withOwner("owner").build();

		playlist.addItems(RuntimeEnvironment.getApplication().getResources(), R.array.Audio46029_track_files,
			R.array.Audio46029_track_titles, R.array.Audio46029_track_descriptions, R.array.Audio46029_track_types);
		playlist.setCurrentIndex(2);

		// The round trip must keep the key, mode, repeat, current index and all three resource
		// items, including the asset flag of the third.
		Playlist copy = Playlist.fromJson(playlist.toJson());

		assertTrue(copy.isSamePlaylist(playlist));
		assertEquals(PlaylistMode.SHUFFLE, copy.getMode());
		assertEquals(RepeatMode.ALL_TRACKS, copy.getRepeat());
		assertEquals(2, copy.getCurrentIndex());
		assertEquals(3, copy.size());
		assertEquals("Night Melody", copy.getItem(2).getTitle());
		assertEquals("A short placeholder track for the night.", copy.getItem(2).getDescription());
		assertTrue(copy.getItem(2).isAsset());
	}

	@Test public void builderFillsItemsOnlyWithAContext() {
		Context context = RuntimeEnvironment.getApplication();

		// With withContext the builder fills the three items from the resource arrays; without it
		// the list stays empty, and with no key the builder gives null.
		assertTrue(Playlist.exists(context));
		assertEquals(3, new PlaylistBuilder(context).withKey("Audio46029/p").withContext(context).build().size());
		assertEquals(0, new PlaylistBuilder(context).withKey("Audio46029/p").build().size());
		assertNull(new PlaylistBuilder(context).withContext(context).build());
	}

	@Test public void formatsTimesAndSampleSizes() {
		// Times are in milliseconds with seconds truncated: 65999 is 65 s, shown as 1:05, and a
		// negative time shows 0:00.
		assertEquals("0:00", TimeFormat.format(-1));
		assertEquals("1:05", TimeFormat.format(65999));
		assertEquals("1:02:03", TimeFormat.format(3723000));

		BitmapFactory.Options options = new BitmapFactory.Options();

		options.outWidth = 4100;
		options.outHeight = 2100;
		// Each expected size is the largest power of two that keeps both sides at least 1024: at
		// 2, 4100x2100 becomes 2050x1050, while at 4 the height would be 525; 4100x4100 allows 4
		// (1025x1025).
		assertEquals(2, SampleSizeCalculator.calculate(options, 1024, 1024));
		options.outHeight = 4100;
		assertEquals(4, SampleSizeCalculator.calculate(options, 1024, 1024));
		options.outWidth = 1000;
		assertEquals(1, SampleSizeCalculator.calculate(options, 1024, 1024));
	}
}
