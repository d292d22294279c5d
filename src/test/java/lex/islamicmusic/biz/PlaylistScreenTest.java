/*
 * Checks what the playlist screen shows and how its controls act: the rows and their marks, the
 * shuffle and repeat indicators and preferences, sharing, the options and context menus, the about
 * dialog and the action bar. Before each test a new Host starts the screen, and its services
 * answer. optionsMenu and contextMenu build menus the way the framework would, and the other tests
 * use them as well. Shared text is read from the activity the screen starts next.
 */
package lex.islamicmusic.biz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.Menu;
import com.android.internal.view.menu.ContextMenuBuilder;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The playlist screen: its rows, shuffle and repeat, share, the menus, about and the action bar.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistScreenTest {
	private Host host;
	private Audio46029 activity;

	@Before public void start() {
		host = new Host();
		activity = host.start();
	}

	/**
	 * Runs create and then prepare on a new ActionBarSherlock menu, so the checked items match the
	 * screen's state at the time of the call. A menu built earlier does not follow later changes.
	 */
	static Menu optionsMenu(Audio46029 activity) {
		Menu menu = new MenuBuilder(activity);

		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);

		return menu;
	}

	static ContextMenuBuilder contextMenu(Audio46029 activity, int position) {
		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		View row = activity.getListView().getChildAt(position);

		// The row, position and id given match the row being pressed.
		activity.onCreateContextMenu(menu, activity.getListView(), new AdapterView.AdapterContextMenuInfo(row, position, position));

		return menu;
	}

	private int image(int id) {
		// Gives the drawable resource the indicator was last set from, which is compared against
		// R.drawable ids.
		return shadowOf(((ImageView)activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private String prefs(String key) {
		// The preferences where the screen keeps PLAYLIST_MODE and REPEAT_MODE by name.
		return activity.getSharedPreferences("lex.islamicmusic.biz.AudioActivity", Context.MODE_PRIVATE).getString(key, null);
	}

	private String sharedText() {
		// Consumes the next started activity, so each call reads the next share.
		return shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test public void listsTracksAndMarksTheCurrentOne() {
		assertEquals(3, activity.getListView().getChildCount());

		View first = activity.getListView().getChildAt(0);
		View second = activity.getListView().getChildAt(1);

		assertEquals("Morning Nasheed", ((TextView)first.findViewById(R.id.row_title)).getText().toString());
		assertEquals("Night Melody", ((TextView)activity.getListView().getChildAt(2).findViewById(R.id.row_title)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.row_mark).getVisibility());
		assertEquals(activity.getString(R.string.row_playing), ((TextView)first.findViewById(R.id.row_mark)).getText().toString());
		assertEquals(View.GONE, second.findViewById(R.id.row_mark).getVisibility());
		// No track was downloaded, so no row shows the cached mark.
		assertEquals(View.GONE, first.findViewById(R.id.row_cached).getVisibility());
	}

	@Test public void shuffleIndicatorTogglesAndIsKeptAcrossARestart() {
		activity.findViewById(R.id.indicator_shuffle_box).performClick();

		assertEquals("Shuffle is on.", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_indicator_shuffle_on, image(R.id.indicator_shuffle));
		assertEquals("SHUFFLE", prefs("PLAYLIST_MODE"));
		assertEquals(PlaylistMode.SHUFFLE, host.audio.getPlaylistMode());

		activity.findViewById(R.id.indicator_shuffle_box).performClick();

		assertEquals("Shuffle is off.", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_indicator_shuffle_off, image(R.id.indicator_shuffle));

		Menu menu = optionsMenu(activity);

		// The shuffle item writes the same preference as the indicator, and a newly built menu
		// shows it checked.
		activity.onOptionsItemSelected(menu.findItem(R.id.shuffle_mode_on));
		assertEquals("SHUFFLE", prefs("PLAYLIST_MODE"));
		assertTrue(optionsMenu(activity).findItem(R.id.shuffle_mode_on).isChecked());

		// The screen is destroyed and started again, and the preference restores shuffle in both
		// the indicator and the playlist.
		host.controller.pause().stop().destroy();
		activity = host.start();

		assertEquals(R.drawable.ic_indicator_shuffle_on, image(R.id.indicator_shuffle));
		assertEquals(PlaylistMode.SHUFFLE, activity.playlist.getMode());
	}

	@Test public void repeatIndicatorCyclesAndIsKeptAcrossARestart() {
		View box = activity.findViewById(R.id.indicator_repeat_box);

		// Three clicks go from OFF to ONE_TRACK, then ALL, then OFF, each with its own toast and
		// drawable.
		box.performClick();
		assertEquals(activity.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_indicator_repeat_one, image(R.id.indicator_repeat));
		assertEquals(RepeatMode.ONE_TRACK, host.audio.getRepeatMode());

		box.performClick();
		assertEquals(activity.getString(R.string.repeating_all_songs), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_indicator_repeat_all, image(R.id.indicator_repeat));

		box.performClick();
		assertEquals(activity.getString(R.string.repeat_is_off), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_indicator_repeat_off, image(R.id.indicator_repeat));

		// The repeat menu item returns true when handled and stores the mode's name.
		assertTrue(activity.onOptionsItemSelected(optionsMenu(activity).findItem(R.id.repeat_mode_single)));
		assertEquals("ONE_TRACK", prefs("REPEAT_MODE"));
		assertTrue(optionsMenu(activity).findItem(R.id.repeat_mode_single).isChecked());

		host.controller.pause().stop().destroy();
		activity = host.start();

		assertEquals(R.drawable.ic_indicator_repeat_one, image(R.id.indicator_repeat));
		assertEquals(RepeatMode.ONE_TRACK, activity.playlist.getRepeat());

		// Without a playlist the repeat items are not handled.
		activity.playlist = null;
		assertFalse(activity.onOptionsItemSelected(optionsMenu(activity).findItem(R.id.repeat_mode_all)));
		assertEquals("ONE_TRACK", prefs("REPEAT_MODE"));
	}

	@Test public void shareCarriesWhatIsPlaying() throws Exception {
		Menu menu = optionsMenu(activity);

		// The share provider got the intent when the menu was made.
		Class<?> model = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel");
		// The model is private to ActionBarSherlock, so reflection reads the intent the share
		// provider holds for share_history.xml.
		Method get = model.getDeclaredMethod("get", Context.class, String.class);
		Method getIntent = model.getDeclaredMethod("getIntent");

		get.setAccessible(true);
		getIntent.setAccessible(true);
		assertEquals("I am listening to Morning Nasheed",
			((Intent)getIntent.invoke(get.invoke(null, activity, "share_history.xml"))).getStringExtra(Intent.EXTRA_TEXT));

		activity.onOptionsItemSelected(menu.findItem(R.id.share));
		assertEquals("I am listening to Morning Nasheed", sharedText());

		// The row's Share describes that row's item: title (album, artist, year), then the name if numbered.
		activity.playlist = Playlist.fromJson("{\"key\":\"Audio46029/x\",\"source\":\"AUTOMATIC\",\"mode\":\"SEQUENTIAL\","
			+ "\"repeat\":\"OFF\",\"items\":[{\"name\":\"a.mp3\",\"title\":\"A\",\"album\":\"B\",\"year\":\"9\",\"numbered\":true}]}");

		ContextMenuBuilder context = contextMenu(activity, 0);

		// Item 1 of the context menu is Share. The item has no artist, so only album and year
		// appear in the brackets: "(B, 9)".
		activity.onContextItemSelected(context.getItem(1));
		assertEquals("I am listening to A (B, 9) a.mp3", sharedText());

		// With no track playing and no current item, the app's title is shared.
		activity.onOptionsItemSelected(menu.findItem(R.id.stop));
		host.pump();
		activity.onOptionsItemSelected(menu.findItem(R.id.share));
		assertEquals("I am listening to Islamic Music", sharedText());
	}

	@Test public void contextMenuOffersTrackInfoAndShare() {
		ContextMenuBuilder menu = contextMenu(activity, 1);

		assertEquals("Evening Recitation", menu.getHeaderTitle().toString());
		// Exactly two items: track info at 0 and share at 1. Other tests pick share by that index.
		assertEquals(2, menu.size());
		assertEquals(activity.getString(R.string.audio_context_menu_track_info), menu.getItem(0).getTitle().toString());
		assertEquals(activity.getString(R.string.audio_context_menu_share), menu.getItem(1).getTitle().toString());

		activity.onContextItemSelected(menu.getItem(1));
		assertEquals("I am listening to Evening Recitation", sharedText());

		assertTrue(activity.onOptionsItemSelected(optionsMenu(activity).findItem(R.id.goto_current_track)));
		assertEquals(activity.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
	}

	@Test public void aboutShowsNameVersionDeveloperBuildAndCopyright() {
		assertTrue(activity.onOptionsItemSelected(optionsMenu(activity).findItem(R.id.about)));

		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());

		assertEquals("About Islamic Music", dialog.getTitle().toString());
		// Each line is read from its own view in the dialog's custom layout.
		assertEquals("Version 4.2.0", text(dialog, R.id.app_version));
		assertEquals("Developed by Sample Developer", text(dialog, R.id.app_developer));
		assertEquals("Build 4.2.0/319", text(dialog, R.id.build_version));
		assertEquals("Copyright \u00a9 2015", text(dialog, R.id.copyright));
	}

	private static String text(ShadowAlertDialog dialog, int id) {
		return ((TextView)dialog.getView().findViewById(id)).getText().toString();
	}

	@Test public void actionBarShowsTheTitleWithoutUp() {
		ActionBar actionBar = activity.getSupportActionBar();

		assertEquals("Islamic Music", actionBar.getTitle().toString());
		// The up flag is off, no up class is configured, and the home item returns false, so the
		// screen does not handle it.
		assertEquals(0, actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
		assertNull(ActionBarUtils.getUpClass(activity));
		assertFalse(activity.onOptionsItemSelected(new MenuBuilder(activity).add(0, android.R.id.home, 0, "Up")));
	}
}
