/*
 * Starts the playlist screen through Host and works it like a user: clicks, list taps, seek bar
 * changes and menu items. It checks AudioService's state and the screen's views against each
 * other. Every track plays for 90 s unless a test sets another media provider. idleFor moves the
 * main looper's clock forward, so position ticks, track ends and the paused blink happen without
 * real waiting. A pump after each action delivers the intents the action started.
 */
package lex.islamicmusic.biz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * AudioService driven by the screen's controls, and the screen following its broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
	private Host host = new Host();

	private String text(Audio46029 activity, int id) {
		return ((TextView)activity.findViewById(id)).getText().toString();
	}

	/**
	 * The looper advances first so that timed callbacks fire. The pump then delivers any service
	 * intents those callbacks started.
	 */
	private void idleFor(long milliseconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milliseconds));
		host.pump();
	}

	private void click(Audio46029 activity, int id) {
		activity.findViewById(id).performClick();
		host.pump();
	}

	@Test public void firstStartPlaysTheFirstTrackOnce() {
		Audio46029 activity = host.start();

		assertEquals(PlayerState.Playing, host.audio.getState());
		assertEquals(0, host.audio.getPlaylist().getCurrentIndex());
		assertEquals("Morning Nasheed", text(activity, R.id.track_title));

		idleFor(5000);
		// Recreating the screen after 5 s must not restart the track: the position keeps at least
		// the 5000 ms already played.
		host.controller.recreate();
		host.pump();

		assertTrue(host.audio.getPosition() >= 5000);
		assertEquals("Morning Nasheed", host.audio.getTrackTitle());
	}

	@Test public void tappingARowPlaysIt() {
		Audio46029 activity = host.start();
		ListView list = activity.getListView();

		list.performItemClick(list.getChildAt(2), 2, 2);
		host.pump();

		assertEquals("Night Melody", host.audio.getTrackTitle());
		assertEquals("Night Melody", text(activity, R.id.track_title));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.play).getVisibility());
		assertTrue(activity.findViewById(R.id.seekbar).isEnabled());
		// The 90000 ms duration from Host's media provider sets the seek bar's maximum, shown as
		// 1:30.
		assertEquals(90000, ((SeekBar)activity.findViewById(R.id.seekbar)).getMax());
		assertEquals("1:30", text(activity, R.id.time_total));
	}

	@Test public void controlsActOnTheService() {
		Audio46029 activity = host.start();

		click(activity, R.id.pause);
		assertEquals(PlayerState.Paused, host.audio.getState());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());

		idleFor(3000);
		click(activity, R.id.play);
		assertEquals(PlayerState.Playing, host.audio.getState());
		// After 3 s paused, play must resume from the kept position rather than start the track
		// again at 0.
		assertTrue("resumed, not started again", host.audio.getPosition() > 0);

		click(activity, R.id.next);
		assertEquals("Evening Recitation", text(activity, R.id.track_title));
		click(activity, R.id.prev);
		assertEquals("Morning Nasheed", text(activity, R.id.track_title));

		click(activity, R.id.stop);
		assertEquals(PlayerState.Stopped, host.audio.getState());
		assertEquals("", text(activity, R.id.track_title));
		assertEquals("0:00", text(activity, R.id.time_current));

		click(activity, R.id.play);
		assertEquals(PlayerState.Playing, host.audio.getState());
		activity.onOptionsItemSelected(PlaylistScreenTest.optionsMenu(activity).findItem(R.id.stop));
		host.pump();
		assertEquals(PlayerState.Stopped, host.audio.getState());

		// While the service holds another playlist, previous and next only move the selection.
		Playlist other = new PlaylistBuilder(activity).withKey("Other/list").withContext(activity).build();

		host.audio.setPlaylist(other);
		// The screen's playlist is now not the service's one, so next moves the screen's index
		// from 0 to 1 and leaves the service stopped with its own index at -1.
		click(activity, R.id.next);
		assertEquals(1, activity.playlist.getCurrentIndex());
		assertEquals(View.VISIBLE, activity.getListView().getChildAt(1).findViewById(R.id.row_mark).getVisibility());
		assertEquals(PlayerState.Stopped, host.audio.getState());
		assertEquals(-1, other.getCurrentIndex());
	}

	@Test public void seekBarSeeksTicksAndBlinksWhilePaused() {
		Audio46029 activity = host.start();
		SeekBar seekBar = (SeekBar)activity.findViewById(R.id.seekbar);

		// Passing true marks the change as the user's, which makes the screen seek the service to
		// 30000 ms, shown as 0:30.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
		host.pump();
		assertTrue(host.audio.getPosition() >= 30000);
		assertEquals("0:30", text(activity, R.id.time_current));

		idleFor(2000);
		assertEquals("0:32", text(activity, R.id.time_current));
		assertTrue(seekBar.getProgress() >= 32000);

		click(activity, R.id.pause);
		View time = activity.findViewById(R.id.time_current);

		// While paused, the current time hides after 500 ms and shows again after another 500 ms.
		// After play it stays visible.
		idleFor(500);
		assertEquals(View.INVISIBLE, time.getVisibility());
		idleFor(500);
		assertEquals(View.VISIBLE, time.getVisibility());

		click(activity, R.id.play);
		idleFor(500);
		assertEquals(View.VISIBLE, time.getVisibility());
	}

	@Test public void finishedTrackMovesOnByTheRepeatMode() {
		// Tracks last 1000 ms, so each idleFor of 1100 ms runs one track past its end.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));

		Audio46029 activity = host.start();

		idleFor(1100);
		assertEquals(1, host.audio.getPlaylist().getCurrentIndex());
		assertEquals(PlayerState.Playing, host.audio.getState());

		// The repeat box cycles OFF, ONE_TRACK, ALL, OFF. Under ONE_TRACK, index 1 plays again.
		// Under ALL, two ends go from 1 to 2 and then wrap to 0. Under OFF, three ends go 0, 1, 2
		// and then stop, leaving the screen on 2.
		click(activity, R.id.indicator_repeat_box);
		idleFor(1100);
		assertEquals(1, host.audio.getPlaylist().getCurrentIndex());
		assertEquals(PlayerState.Playing, host.audio.getState());

		click(activity, R.id.indicator_repeat_box);
		idleFor(1100);
		idleFor(1100);
		assertEquals(0, host.audio.getPlaylist().getCurrentIndex());

		click(activity, R.id.indicator_repeat_box);
		idleFor(1100);
		idleFor(1100);
		idleFor(1100);
		assertEquals(PlayerState.Stopped, host.audio.getState());
		assertEquals(2, activity.playlist.getCurrentIndex());
	}

	@Test public void trackThatFailsShowsTheErrorAsTitle() {
		// The device's player knows no such sound.
		ShadowMediaPlayer.setMediaInfoProvider(source -> null);

		Audio46029 activity = host.start();

		assertEquals(PlayerState.Stopped, host.audio.getState());
		assertEquals("Unable to play Morning Nasheed.", text(activity, R.id.track_title));
	}
}
