/*
 * Shows one built-in playlist as a list, with transport buttons, a seek bar and shuffle and repeat
 * indicators. onStart binds the audio and cache services and registers three broadcast receivers,
 * which feed events back through the package-private static helpers here; onStop undoes all of it.
 * The playlist is either built directly or, when a saved one exists, loaded or expanded by the
 * playlist manager service, which takes playlists through its static slot and answers by
 * broadcast. Shuffle and repeat modes live in a shared preferences file and are reread when
 * needed; list scroll and current track go to the activity's own preferences.
 */
package lex.islamicmusic.biz;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * Handles clicks itself for the transport buttons and the two indicator boxes, which onCreate
 * registers with this listener.
 */
public class Audio46029 extends SherlockListActivity implements View.OnClickListener {
	private static boolean featureEnabled = true;
	/**
	 * Static, so it is shared by every instance in the process; whether Up is shown is decided at
	 * the first onCreate that has an action bar.
	 */
	private static HomeUpState homeUpState = new HomeUpState();

	private ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * Overwritten from PodcastPreferences at every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	// UI elements
	private ImageView backgroundImage;

	private TextView trackTitleView;
	/**
	 * Package-private so stopProgressUpdates can reach it. It is looked up lazily by
	 * setCurrentTime, and while it is null stopProgressUpdates does nothing.
	 */
	TextView currentTimeView;
	private TextView totalTimeView;
	/**
	 * updateSeekBar looks it up again on each call and onStop sets it to null, so the receivers
	 * test it before use.
	 */
	SeekBar seekBar;
	private MenuItem refreshItem;

	/**
	 * One Toast is reused, so each new message replaces the text of the previous one.
	 */
	private Toast toast = null;

	/**
	 * Null until the service connection supplies it and again after onDestroy; callers test it
	 * before use.
	 */
	AudioService audioService;
	private Audio46029$AudioServiceReceiver audioReceiver;
	private Audio46029$SetRingtoneReceiver ringtoneReceiver;
	private Audio46029$PlaylistManagerReceiver playlistReceiver;
	/**
	 * serviceBound means the connection is live. bindRequested means bindService was called and
	 * not yet undone; onStop resets both only when bound, and onDestroy unbinds if a request is
	 * still open.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * The list's own playlist. It can differ from the service's playlist, and isPlayingPlaylist
	 * compares the two.
	 */
	Playlist playlist;
	/**
	 * Last title passed to setTrackTitle, kept even when no title view exists. It is saved as
	 * StatusText and shown again in onCreate.
	 */
	String statusText;
	AudioCacheService cacheService;
	boolean cacheServiceBound;

	private BackgroundTask trackInfoTask;
	private View trackInfoView;
	/**
	 * Scroll offset of the track-info dialog, saved across recreation.
	 */
	int scrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose details are being fetched. It is set before dialog 3 is shown and saved under
	 * GettingTrackInfo.
	 */
	AudioItem trackInfoItem;
	TrackInfoLoader trackInfoLoader;
	/**
	 * True when a saved playlist exists. It decides whether onRestart reloads or re-expands and
	 * whether onStop saves.
	 */
	private boolean playlistExpandable;
	/**
	 * True only for a fresh creation. refreshList then starts track 0 once, but only after both a
	 * playlist and the service are present.
	 */
	boolean listNeedsUpdate;
	private boolean retainingInstance;
	private Parcelable listState;
	/**
	 * Set when a refresh spinner is requested before the options menu exists; onCreateOptionsMenu
	 * then shows it.
	 */
	private boolean progressPending;
	/**
	 * Whether the refresh menu item is kept; when false, onCreateOptionsMenu removes it.
	 */
	private boolean refreshNeeded;
	boolean showingTrackInfo;
	PlaylistTask playlistTask;

	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;

	private boolean shareEnabled = true;
	private boolean shareProviderEnabled = true;

	/**
	 * Added to list positions to turn them into playlist indexes in the click and context-menu
	 * handlers.
	 */
	private int listOffset;

	boolean launchHandled = false;

	/**
	 * Created with the activity and used to post track-info error callbacks back to this thread.
	 */
	private final Handler handler = new Handler();

	private int rotation = -1;

	private ServiceConnection serviceConnection = new AudioServiceConnection(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection(this);

	ProgressUpdater progressUpdater = new ProgressUpdater(new BlinkListener(this));
	Runnable progressRunnable = new ProgressRunnable(this);

	/**
	 * Theme id read once in onCreate; -1 means not looked up yet.
	 */
	int fallbackId = -1;

	static String formatTime(int time) {
		return TimeFormat.format(time);
	}

	/**
	 * Builds the "listening to" text for an item. A title with album, artist or year gets them in
	 * parentheses in that order, so title "Song", album "A", year "1999" and no artist gives "Song
	 * (A, 1999)". A numbered item then gets " " plus its name. An empty title uses the name alone,
	 * and a null item gives the format with an empty string.
	 */
	private String describeItem(AudioItem item) {
		String result = "";

		if ((item != null)) {
			result = item.getTitle();

			if ((result == null) || (result.length() == 0)) {
				String name = item.getName();

				if ((name != null) && (name.length() > 0)) {
					result = item.getName();
				} else {
					result = "";
				}
			} else {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum = (album != null) && (album.length() > 0);
				boolean hasArtist = (artist != null) && (artist.length() > 0);
				boolean hasYear = (year != null) && (year.length() > 0);

				if (hasAlbum || hasArtist || hasYear) {
					result += " (";

					if (hasAlbum) {
						result += album;

						if (hasArtist) {
							result += (", " + artist);
						}

						if (hasYear) {
							result += (", " + year);
						}
					} else if (hasArtist) {
						result += artist;

						if (hasYear) {
							result += (", " + year);
						}
					} else if (hasYear) {
						result += year;
					}

					result += ")";
				}

				// Append the item's name if numbered
				if (item.isNumbered()) {
					if (result.length() > 0) {
						result += " ";
					}

					result += item.getName();
				}
			}
		}

		return getString(R.string.listening_to, result);
	}

	/**
	 * Checks run in order: external storage mounted, playlist present, valid index, not a live
	 * stream, and telephony present when the type is a ringtone. The first failure shows a long
	 * toast; if all pass, SetRingtoneService gets the item, the playlist folder and the type.
	 */
	private void setRingtone(int position, int ringtoneType) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
				ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG)
				.show();
		} else {
			if (playlist != null) {
				AudioItem item = null;

				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}

				if (item != null) {
					if (item.getSource().isLive()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)),
							Toast.LENGTH_LONG)
							.show();
					} else {
						if (!hasTelephony() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(this, SetRingtoneService.class);

							intent.putExtra("lex.islamicmusic.biz.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("lex.islamicmusic.biz.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("lex.islamicmusic.biz.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Asks the playlist manager service to load the JSON file with the given maximum age. The
	 * answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED at the playlist receiver.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("lex.islamicmusic.biz.Audio46029.PlaylistManager.action.LOAD", null, this,
			Audio46029_PlaylistManager.class);

		intent.putExtra("lex.islamicmusic.biz.PlaylistManager.extra.FILENAME", "Audio46029_playlist.json");
		intent.putExtra("lex.islamicmusic.biz.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Creates the adapter on the first call and otherwise swaps in the current playlist; a null
	 * list view does nothing. The scroll position written by savePlaylistState is then restored.
	 */
	private void refreshList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();

				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);

			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);

				// listIndex is the first visible row and listTop the pixel offset of its top, both
				// 0 when never saved.
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			if (listNeedsUpdate && (playlist != null) && (audioService != null)) {
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

				// Autoplay happens when the service is idle, or active on a different playlist.
				// The flag is cleared only inside this block, so the check repeats on later calls
				// until both playlist and service exist.
				if (audioService.isIdle() || (audioService.isActive() && !samePlaylist)) {
					playTrack(0);
				}

				listNeedsUpdate = false;
			}
		}
	}

	/**
	 * Null or empty messages are ignored.
	 */
	private void showToast(String message) {
		if ((message != null) && (message.length() > 0)) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Lets the receivers refresh the list through this private method.
	 */
	static void updateList(Audio46029 audio, ListView listView) {
		audio.refreshList(listView);
	}

	/**
	 * Any mode other than SHUFFLE shows the shuffle-off icon.
	 */
	private void updateShuffleIndicator(PlaylistMode mode) {
		ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);

		if (indicator != null) {
			switch (mode) {
				case SEQUENTIAL:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;

				case SHUFFLE:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;

				default:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * Applies the mode to the list's playlist, shuffling it for SHUFFLE, and then to the service's
	 * playlist. The service's copy is shuffled separately only when isSameAs does not match it to
	 * the list's playlist. The mode is then stored under PLAYLIST_MODE, where getPlaylistMode
	 * reads it back.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setMode(mode);

			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;

		if (servicePlaylist != null) {
			servicePlaylist.setMode(mode);

			if ((mode == PlaylistMode.SHUFFLE) && ((playlist == null) || !servicePlaylist.isSameAs(playlist))) {
				servicePlaylist.shuffle();
			}
		}

		updateShuffleIndicator(mode);

		SharedPreferences prefs = getSharedPreferences("lex.islamicmusic.biz.AudioActivity", MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit writes synchronously, so a getPlaylistMode call right after sees the new
				// value.
				editor.commit();
			}
		}

		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	/**
	 * Modes other than the three named ones show the repeat-off icon.
	 */
	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);

		if (indicator != null) {
			switch (mode) {
				case OFF:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;

				case ONE_TRACK:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;

				case ALL_TRACKS:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;

				default:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * The service gets the repeat mode directly, and the list's playlist also keeps it. The mode
	 * is then stored under REPEAT_MODE for getRepeatMode.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}

		if (playlist != null) {
			playlist.setRepeat(mode);
		}

		updateRepeatIndicator(mode);

		SharedPreferences prefs = getSharedPreferences("lex.islamicmusic.biz.AudioActivity", MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	/**
	 * Exactly one of the play and pause buttons is visible. Pause shows only when playing is true
	 * and the list shows the service's playlist, so playback of another playlist still shows play
	 * here.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		boolean showPause = playing && isPlayingPlaylist();

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}

		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Always returns true; the receivers call it as a statement.
	 */
	static boolean shouldUpdateOnPlay() {
		return true;
	}

	/**
	 * True only with a bound cache service, a non-empty uri, and an existing file at the path the
	 * cache service maps that uri to.
	 */
	static boolean isCached(Audio46029 audio, String uri) {
		return (audio.cacheService != null) && (uri != null) && (uri.length() > 0)
			&& new File(audio.cacheService.getFilePath(uri)).exists();
	}

	/**
	 * Marks the index on the list's playlist, hands that playlist to the service, and sends the
	 * play action with TRACK_INDEX. Nothing happens unless the adapter has an item at the index
	 * and the service is present.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		if ((getListAdapter().getItem(index) != null) && (audioService != null)) {
			audioService.setPlaylist(playlist);
			audioService.resetPlayback();
			audioService.setPlaybackPending(false);

			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

			intent.putExtra("lex.islamicmusic.biz.extra.TRACK_INDEX", index);
			startService(intent);

			// Setting it to null makes the next updateSeekBar set the title from the service.
			trackTitleView = null;

			// When not yet bound, the same play intent is used to bind; when bound, the seek bar
			// is refreshed at once.
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	private void setTotalTime(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}

		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}

	/**
	 * Carries the service's playback position onto a new playlist, then gives it to the service
	 * and resets playback. Receivers call it after setting audio.playlist to the argument, so
	 * isSameAs compares the service's playlist with the new one. A service playlist that is not
	 * isSamePlaylist with the new one returns early, without handing it over.
	 */
	static void syncPlaylist(Audio46029 audio, Playlist playlist) {
		if ((audio.audioService != null) && (playlist != null)) {
			Playlist servicePlaylist = audio.audioService.getPlaylist();

			if (servicePlaylist != null) {
				Playlist.prepareMerge();

				if (!servicePlaylist.isSameAs(audio.playlist)) {
					if (!servicePlaylist.isSamePlaylist(playlist)) {
						return;
					}

					// Worked case: the service index is 3, but its item at 3 is not the current
					// item. The item is then searched in the new playlist, first as an item and
					// then by name. If found at 5, the current index becomes 5; if not found, -1
					// is kept and applied only when isValidIndex accepts it.
					int index = servicePlaylist.getCurrentIndex();

					// Find the service's current item in the new playlist
					if ((index == -1) || !AudioItem.areEqual(servicePlaylist.getItem(index), audio.audioService.getCurrentItem())) {
						AudioItem item = audio.audioService.getCurrentItem();

						if (item != null) {
							index = playlist.indexOf(item);

							if (index == -1) {
								index = playlist.indexOfName(item.getName());
							}
						} else {
							index = -1;
						}
					}

					if (playlist.isValidIndex(index)) {
						playlist.setCurrentIndex(index);
					}
				}

				// The service state is copied so the list can show whether its current track is
				// playing or paused.
				playlist.setPlayerState(audio.audioService.getState());
			}

			// Also reached when the service has no playlist yet, which gives it this one.
			audio.audioService.setPlaylist(playlist);
			audio.audioService.resetPlayback();
		}
	}

	static void showPlaying(Audio46029 audio, boolean playing) {
		audio.updatePlayPauseButtons(playing);
	}

	/**
	 * Always returns false; callers ignore the value.
	 */
	static boolean shouldLogPosition() {
		return false;
	}

	/**
	 * Maps the three RingtoneManager types to display names and throws IllegalArgumentException
	 * for any other value.
	 */
	private String ringtoneTypeName(int ringtoneType) {
		String name;

		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				name = getString(R.string.ringtone);
				break;

			case RingtoneManager.TYPE_NOTIFICATION:
				name = getString(R.string.notification_sound);
				break;

			case RingtoneManager.TYPE_ALARM:
				name = getString(R.string.alarm_sound);
				break;

			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}

		return name;
	}

	private void setCurrentTime(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}

		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	static boolean shouldShowNowPlaying() {
		return true;
	}

	/**
	 * Clears the field and returns null.
	 */
	static AudioItem clearTrackInfoItem(Audio46029 audio) {
		audio.trackInfoItem = null;
		return null;
	}

	/**
	 * statusText is stored before the view lookup, so the text is kept and saved even when the
	 * layout has no title view.
	 */
	final void setTrackTitle(String text) {
		statusText = text;

		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Always returns false.
	 */
	static boolean shouldCheckCache() {
		return false;
	}

	/**
	 * Sets the saved dialog scroll to the top and returns 0.
	 */
	static int resetTrackInfoScroll(Audio46029 audio) {
		audio.scrollY = 0;
		return 0;
	}

	/**
	 * Builds a fresh playlist with the stored modes and puts it in the manager's static slot
	 * before starting EXPAND, so the service finds it there. The resource arrays supply files,
	 * titles, descriptions and types, and the result comes back as PLAYLIST_EXPANDED or ERROR. A
	 * null build shows a toast and refreshes the list with the existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("lex.islamicmusic.biz.Audio46029.PlaylistManager.action.EXPAND", null,
			getApplicationContext(), Audio46029_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistBuilder(this)
			.withKey("Audio46029/playlist_383911_271569_46029")
			.withSource(PlaylistSource.AUTOMATIC)
			.withMode(getPlaylistMode())
			.withRepeat(getRepeatMode())
			.withOwner(getClass().getName())
			.build();

		if (newPlaylist != null) {
			Audio46029_PlaylistManager.setPlaylist(newPlaylist);

			intent.putExtra("lex.islamicmusic.biz.PlaylistManager.extra.FILES_RES_ID", R.array.Audio46029_track_files);
			intent.putExtra("lex.islamicmusic.biz.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio46029_track_titles);
			intent.putExtra("lex.islamicmusic.biz.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audio46029_track_descriptions);
			intent.putExtra("lex.islamicmusic.biz.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio46029_track_types);
			intent.putExtra("lex.islamicmusic.biz.PlaylistManager.extra.FILENAME", "Audio46029_playlist.json");
			intent.putExtra("lex.islamicmusic.biz.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);

			// The spinner stays until the playlist receiver calls hideRefreshProgress.
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Clears the field and returns null.
	 */
	static TrackInfoLoader clearTrackInfoLoader(Audio46029 audio) {
		audio.trackInfoLoader = null;
		return null;
	}

	/**
	 * Reads REPEAT_MODE with OFF as the default; valueOf throws if the stored name is not a
	 * RepeatMode constant. Because valueOf never returns null, the fallbacks to playlist, service
	 * and OFF run only when no preferences object is returned.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences prefs = getSharedPreferences("lex.islamicmusic.biz.AudioActivity", MODE_PRIVATE);

		if (prefs != null) {
			mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}

		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeat();
			} else if (audioService != null) {
				mode = audioService.getRepeatMode();
			} else {
				mode = RepeatMode.OFF;
			}
		}

		return mode;
	}

	/**
	 * Same as getRepeatMode for PLAYLIST_MODE, defaulting to SEQUENTIAL and falling back to
	 * playlist, service and SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		SharedPreferences prefs = getSharedPreferences("lex.islamicmusic.biz.AudioActivity", MODE_PRIVATE);

		if (prefs != null) {
			mode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		}

		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getMode();
			} else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}

		return mode;
	}

	/**
	 * Saves the first visible row and the pixel top of the first child (0 for an empty list) for
	 * refreshList. When a playlist exists, its player state and current index are saved too.
	 */
	private void savePlaylistState() {
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		int top = (firstChild == null) ? 0 : firstChild.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putInt("listIndex", firstVisiblePosition);
				editor.putInt("listTop", top);

				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	static void showCurrentTime(Audio46029 audio, String text) {
		audio.setCurrentTime(text);
	}

	/**
	 * True only when both exist and isSamePlaylist matches them, so most controls act on the
	 * service only for this screen's playlist.
	 */
	final boolean isPlayingPlaylist() {
		return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Removes the pending update and marks the updater stopped. If the time view has not been
	 * found yet, the updater keeps running.
	 */
	static void stopProgressUpdates(Audio46029 audio) {
		if ((audio.progressUpdater != null) && (audio.currentTimeView != null)) {
			ProgressUpdater updater = audio.progressUpdater;

			updater.handler.removeCallbacks(updater.runnable);
			updater.running = false;

			audio.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns true when no TelephonyManager is available; false only when the phone type is NONE.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

		return (telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Prefers the service's track: its title unless empty or the no-track string, plus the item
	 * name when numbered. Without a service track, it describes the list's current item. If that
	 * gives nothing, the action bar title is used.
	 */
	private Intent buildShareIntent() {
		String text = "";

		if ((audioService != null) && audioService.hasTrack()) {
			String title = audioService.getTrackTitle();

			if ((title != null) && (title.length() > 0) && !title.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, title);
			}

			AudioItem item = audioService.getCurrentItem();

			if ((item != null) && item.isNumbered()) {
				if (text.length() > 0) {
					text += " ";
				}

				text += item.getName();
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			text = describeItem(playlist.getCurrentItem());
		}

		String shareText = (text.length() == 0)
			? getString(R.string.listening_to, ActionBarUtils.getTitleText(this, fallbackId)) : text;
		Intent intent = new Intent(Intent.ACTION_SEND);

		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);

		return intent;
	}

	/**
	 * Without a menu item yet, the flag is set so onCreateOptionsMenu shows the spinner.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			// Show the progress once the options menu is created
			progressPending = true;
		}
	}

	/**
	 * Finds the seek bar if needed, then shows position 0 and "0:00".
	 */
	static void resetSeekBar(Audio46029 audio) {
		if (audio.seekBar == null) {
			audio.seekBar = (SeekBar)audio.findViewById(R.id.seekbar);
		}

		if (audio.seekBar != null) {
			audio.seekBar.setProgress(0);
		}

		audio.setCurrentTime("0:00");
	}

	/**
	 * The flag is cleared even without a menu item, so a pending spinner is not shown later.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}

		progressPending = false;
	}

	/**
	 * Enabled only while the list shows the service's playlist. With a track, the maximum is the
	 * duration and a position or duration of -1 shows as "0:00". A playing service gets the
	 * progress runnable posted after 1000 ms. A new SeekBarListener is attached on each call.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);

		if (seekBar != null) {
			if ((audioService != null) && isPlayingPlaylist()) {
				seekBar.setEnabled(true);

				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());

					// A null view means the title has not been set since a track change or a
					// restart, so the service's title is used.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getTrackTitle());
					}

					int position = audioService.getPosition();

					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormat.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					int duration = audioService.getDuration();

					if (duration != -1) {
						setTotalTime(TimeFormat.format(duration));
					} else {
						setTotalTime("0:00");
					}

					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressRunnable, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}

				seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The playlist goes into the manager's static slot before SAVE starts, so the service saves
	 * this object.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("lex.islamicmusic.biz.Audio46029.PlaylistManager.action.SAVE", null, this,
			Audio46029_PlaylistManager.class);

		intent.putExtra("lex.islamicmusic.biz.PlaylistManager.extra.FILENAME", "Audio46029_playlist.json");
		Audio46029_PlaylistManager.setPlaylist(playlist);
		startService(intent);
	}

	/**
	 * The running flag keeps a second call from posting a second update loop.
	 */
	static void startProgressUpdates(Audio46029 audio) {
		if (audio.progressUpdater != null) {
			ProgressUpdater updater = audio.progressUpdater;

			if (!updater.running) {
				updater.handler.postDelayed(updater.runnable, updater.delay);
				updater.running = true;
			}
		}
	}

	/**
	 * Reads both modes from preferences, so the icons match what was stored.
	 */
	static void refreshIndicators(Audio46029 audio) {
		audio.updateShuffleIndicator(audio.getPlaylistMode());
		audio.updateRepeatIndicator(audio.getRepeatMode());
	}

	static void playFirstTrack(Audio46029 audio) {
		audio.playTrack(0);
	}

	static boolean clearListNeedsUpdate(Audio46029 audio) {
		audio.listNeedsUpdate = false;
		return false;
	}

	static PlaylistTask clearPlaylistTask(Audio46029 audio) {
		audio.playlistTask = null;
		return null;
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play uses the playlist's current index, or 0 without a playlist. Prev and next act on the
	 * service only when it plays this playlist; otherwise they move the list's selection and
	 * redraw it. The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
	 */
	@Override public void onClick(View view) {
		Intent intent;

		if ((view != null)) {
			int id = view.getId();

			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.resetPlayback();

					intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("lex.islamicmusic.biz.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					intent.putExtra("lex.islamicmusic.biz.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();

					BaseAdapter adapter = (BaseAdapter)getListAdapter();

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.advance(TrackAdvance.MANUAL);

					BaseAdapter adapter = (BaseAdapter)getListAdapter();

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();

				switch (mode) {
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;

					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;

					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;

					default: break;
				}
			}
		}
	}

	/**
	 * The item id is the list position and the group id is the action, as onCreateContextMenu adds
	 * them. Position -1 or an unknown group goes to the superclass.
	 */
	@Override public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = false;
		int position = item.getItemId();

		if (position != -1) {
			result = true;

			int playlistIndex = listOffset + position;

			switch (item.getGroupId()) {
				case 1:
					if (ringtoneEnabled) {
						setRingtone(playlistIndex, RingtoneManager.TYPE_RINGTONE);
					}
					break;

				case 2:
					if (notificationEnabled) {
						setRingtone(playlistIndex, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;

				case 3:
					if (alarmEnabled) {
						setRingtone(playlistIndex, RingtoneManager.TYPE_ALARM);
					}
					break;

				case 4:
					if (shareEnabled) {
						Intent shareIntent;

						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(playlistIndex);

							if (audioItem != null) {
								String text = describeItem(audioItem);
								String shareText = (text.length() == 0)
									? getString(R.string.listening_to, ActionBarUtils.getTitleText(this, fallbackId)) : text;

								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
								shareIntent = null;
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
							shareIntent = null;
						}

						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;

				// Groups 11 and 12 start a download with autoplay on and off. Without a bound
				// cache service, an intent starts the service with the same request.
				case 11:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(playlistIndex);

						if ((audioItem != null) && audioItem.isCacheable() && !audioItem.getSource().isLive()) {
							if (cacheService != null) {
								cacheService.startDownload(audioItem.getName(), false, true);

							} else {
								Intent intent = new Intent("lex.islamicmusic.biz.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("lex.islamicmusic.biz.extra.FROM_URI", audioItem.getName());
								intent.putExtra("lex.islamicmusic.biz.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					break;

				case 12:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(playlistIndex);

						if ((audioItem != null) && audioItem.isCacheable() && !audioItem.getSource().isLive()) {
							if (cacheService != null) {
								cacheService.startDownload(audioItem.getName(), false, false);

							} else {
								Intent intent = new Intent("lex.islamicmusic.biz.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("lex.islamicmusic.biz.extra.FROM_URI", audioItem.getName());
								intent.putExtra("lex.islamicmusic.biz.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;

				case 13:
					if ((playlist != null) && (cacheService != null)) {
						AudioItem audioItem = playlist.getItem(playlistIndex);

						if (audioItem != null) {
							cacheService.cancelDownload(audioItem.getName());
						}
					}
					break;

				// The item is stored first because onPrepareDialog for dialog 3 reads it to start
				// the fetch.
				case 6:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(playlistIndex);

						if (audioItem != null) {
							trackInfoItem = audioItem;

							showDialog(3);
						}
					}
					break;

				case 14:
					playTrack(playlistIndex);
					break;

				case 15:
					playTrack(playlistIndex);
					break;

				// Pause, stop and restart act only when the item is the service's current item on
				// this playlist.
				case 16:
					if ((audioService != null) && (playlist != null)) {
						boolean playingCurrentItem = playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(playlistIndex);

						if (playingCurrentItem) {
							audioService.resetPlayback();
							audioService.setPlaybackPending(false);

							startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
						}
					}
					break;

				case 17:
					if ((audioService != null) && (playlist != null)) {
						boolean playingCurrentItem = playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(playlistIndex);

						if (playingCurrentItem) {
							audioService.resetPlayback();
							audioService.setPlaybackPending(false);

							startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
						}
					}
					break;

				case 18:
					if ((audioService != null) && (playlist != null)) {
						boolean playingCurrentItem = playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(playlistIndex);
						// Local flag, distinct from the refreshNeeded field.
						boolean refreshNeeded = false;

						if (playingCurrentItem) {
							audioService.resetPlayback();
							audioService.setPlaybackPending(false);

							// Restart seeks to 0 and also zeroes the cached progress for the
							// item's file, then redraws the list.
							audioService.seekTo(0);

							if (cacheService != null) {
								cacheService.setProgress(playlist.getItemFileName(playlistIndex), 0);
							}

							refreshNeeded = true;
						} else if (cacheService != null) {
							cacheService.setProgress(playlist.getItemFileName(playlistIndex), 0);

							refreshNeeded = true;
						}

						if (refreshNeeded) {
							BaseAdapter adapter = (BaseAdapter)getListAdapter();

							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;

				case 19:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(playlistIndex);

						if (audioItem != null) {
							if (cacheService != null) {
								cacheService.deleteCache(audioItem.getName());

							} else {
								Intent intent = new Intent("lex.islamicmusic.biz.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("lex.islamicmusic.biz.extra.FROM_URI", audioItem.getName());
								startService(intent);
							}
						}
					}
					break;

				default:
					result = super.onContextItemSelected(item);
					break;
			}
		} else {
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	/**
	 * Inflates the controls, wires listeners and loads the background image. It then restores
	 * saved state and either requests the saved playlist or builds one, and records the display
	 * rotation.
	 */
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		String titleColor = "#00ddff";
		int titleColorIndex = 0;

		View indicatorsView = null;
		ViewStub musicControlsViewStub = (ViewStub)findViewById(R.id.music_controls);

		if (musicControlsViewStub != null) {
			musicControlsViewStub.setLayoutResource(R.layout.music_controls);
			musicControlsViewStub.setInflatedId(ViewStub.NO_ID);
			indicatorsView = musicControlsViewStub.inflate();

			if (indicatorsView == null) {
				musicControlsViewStub.setVisibility(View.GONE);
			} else {
				TextView indicatorsTextView = (TextView)indicatorsView.findViewById(R.id.track_title);

				if (indicatorsTextView != null) {
					// Initialize title text color, expanding short "#rgb" forms
					try {
						// Short forms double each digit: "#0df" becomes "#00ddff". The current
						// seven-character value is used as is. A bad color makes parseColor throw,
						// and the view keeps its default color.
						if (titleColor.charAt(titleColorIndex) == '#') {
							switch (titleColor.length()) {
								case 4:
								case 5:
									String modifiedColor = "#";

									for (int i = (titleColorIndex + 1); i < titleColor.length(); ++i) {
										char ch = titleColor.charAt(i);

										modifiedColor += ch + "";
										modifiedColor += ch + "";
									}

									titleColor = modifiedColor;
									break;

								default: break;
							}
						}

						indicatorsTextView.setTextColor(Color.parseColor(titleColor));
					} catch (IllegalArgumentException e) { /* ignore invalid color. */ }
				}
			}
		}

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}

		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		ImageButton previousButton = (ImageButton)findViewById(R.id.prev);

		if (previousButton != null) {
			previousButton.setOnClickListener(this);
		}

		ImageButton nextButton = (ImageButton)findViewById(R.id.next);

		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		View indicatorView = findViewById(R.id.indicator_shuffle_box);

		if (indicatorView != null) {
			indicatorView.setOnClickListener(this);
		}

		indicatorView = findViewById(R.id.indicator_repeat_box);

		if (indicatorView != null) {
			indicatorView.setOnClickListener(this);
		}

		if (fallbackId == -1) {
			fallbackId = ActionBarUtils.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			HomeUpState state = homeUpState;

			// Decided once, on first use
			if (!state.computed) {
				// The result is stored in the static state, so it is computed once per process.
				state.useHomeAsUp = (ActionBarUtils.getUpClass(this) != null);
				state.computed = true;
			}

			ActionBarUtils.setHomeUp(actionBar, state.useHomeAsUp);
		}

		ListView listView = getListView();

		registerForContextMenu(listView);

		backgroundImage = (ImageView)findViewById(R.id.background_image);

		if (backgroundImage != null) {
			Resources res = getResources();

			// Load the image, determine the sample size
			BitmapFactory.Options opts = new BitmapFactory.Options();

			// A bounds-only decode reads the image size without allocating pixels, so the sample
			// size can be chosen before the real decode.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(res, R.drawable.audio46029_background_image, opts);

			final int scaledPixels = 1024;
			opts.inSampleSize = SampleSizeCalculator.calculate(opts, scaledPixels, scaledPixels);

			opts.inJustDecodeBounds = false;

			Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.audio46029_background_image, opts);

			if (bitmap != null) {
				backgroundImage.setImageBitmap(bitmap);
			}
		}

		View backgroundFrostingView = findViewById(R.id.background_frosting);

		if (backgroundFrostingView != null) {
			backgroundFrostingView.setBackgroundColor(0x7f333333);
		}

		boolean trackInfoPending;

		if (savedInstanceState != null) {
			boolean showTrack = savedInstanceState.getBoolean("ShowingTrackInfo");

			showingTrackInfo = showTrack;

			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");

			// Track info is pending if a fetch item was saved or the dialog was showing.
			trackInfoPending = (trackInfoItem != null) || showTrack;

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");

			if (statusText != null) {
				setTrackTitle(statusText);
			}

			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			trackInfoPending = false;
		}

		// A recreated activity does not autoplay again.
		listNeedsUpdate = (savedInstanceState == null);

		// When the manager is not running, the saved-playlist check decides between loading and
		// building. When it is running, only a fresh creation recomputes the flags, and the
		// spinner shows if an expansion is in progress.
		if (!Audio46029_PlaylistManager.isRunning(this)) {
			playlistExpandable = Playlist.exists(this);

			// Load the saved playlist when it is expandable, otherwise build the default playlist
			if (playlistExpandable) {
				refreshNeeded = true;
				// The maximum age is 0 while track info is pending, otherwise 24 × 60 × 60 × 1000
				// = 86,400,000 ms, one day.
				loadPlaylist(((showingTrackInfo) || (trackInfoPending)) ? 0L : (24L * 60L * 60L * 1000L));
			} else {
				playlist = new PlaylistBuilder(this)
					.withKey("Audio46029/playlist_383911_271569_46029")
					.withContext(this)
					.withSource(PlaylistSource.AUTOMATIC)
					.withMode(getPlaylistMode())
					.withRepeat(getRepeatMode())
					.withOwner(getClass().getName())
					.build();

				// A built playlist needs no manager reply, so the list is filled now.
				refreshList(listView);
			}
		} else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.exists(this);
				refreshNeeded = playlistExpandable;
			}

			if (Audio46029_PlaylistManager.isExpanding(this)) {
				// Playlist is being expanded in the background
				showRefreshProgress();
			}
		}

		// Make volume control keys modify music stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);

		ActivityTracker.afterCreate();

		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		if (display != null) {
			rotation = display.getRotation();
		}
	}

	/**
	 * Each item is added with its action as the group and the list position as its id, which
	 * onContextItemSelected relies on. The ringtone entry also needs telephony.
	 */
	@Override public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int itemIndex = info.position + listOffset;

		if ((playlist != null) && playlist.isValidIndex(itemIndex)) {
			AudioItem audioItem = playlist.getItem(itemIndex);

			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());

				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}

			if (notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}

			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Ids: 0 builds the about dialog, 2 the track-info dialog with OK and cancel listeners, 3 a
	 * progress dialog while info loads. onPrepareDialog fills 2 and starts the fetch for 3.
	 */
	@Override protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
			case 0: {
				// About dialog
				String dialogTitle = getString(R.string.about_dialog_title, getString(R.string.app_name));
				ContextThemeWrapper context = new ContextThemeWrapper(this, R.style.AboutDialog);
				View aboutView = View.inflate(context, R.layout.about_dialog, null);
				TextView textView;
				View view;

				textView = (TextView)aboutView.findViewById(R.id.app_version);

				if (textView != null) {
					textView.setText(Html.fromHtml(getString(R.string.about_dialog_app_version,
						AppVersion.getVersionName(this))));
				}

				textView = (TextView)aboutView.findViewById(R.id.app_developer);

				if (textView != null) {
					textView.setMovementMethod(LinkMovementMethod.getInstance());
					textView.setText(Html.fromHtml(getString(R.string.about_dialog_developed_by,
						"<b><a href=\"http://developer.example\">Sample Developer</a></b>")));
					textView.setVisibility(View.VISIBLE);
				}

				textView = (TextView)aboutView.findViewById(R.id.build_version);

				if (textView != null) {
					textView.setText(getString(R.string.about_dialog_build_version, "4.2.0/319"));
				}

				textView = (TextView)aboutView.findViewById(R.id.copyright);

				if (textView != null) {
					textView.setText(getString(R.string.about_dialog_copyright, "2015"));
				}

				view = aboutView.findViewById(R.id.about_separator);

				if (view != null) {
					view.setVisibility(View.VISIBLE);
				}

				view = aboutView.findViewById(R.id.about_andromo);

				if (view != null) {
					view.setVisibility(View.GONE);
				}

				view = aboutView.findViewById(R.id.andromo_logo);

				if (view != null) {
					view.setVisibility(View.GONE);
				}

				view = aboutView.findViewById(R.id.andromo_banner);

				if (view != null) {
					view.setVisibility(View.GONE);
				}

				textView = (TextView)aboutView.findViewById(R.id.custom_text);

				if (textView != null) {
					String customText = getString(R.string.about_dialog_custom_text);

					textView.setText(Html.fromHtml(customText));
					textView.setMovementMethod(LinkMovementMethod.getInstance());
					textView.setVisibility(View.VISIBLE);
				}

				AboutDialogAnalytics.track();
				view = aboutView.findViewById(R.id.analytics_notice);

				if (view != null) {
					view.setVisibility(View.GONE);
				}

				dialog = new AlertDialog.Builder(context)
					.setTitle(dialogTitle)
					.setView(aboutView)
					.setPositiveButton(android.R.string.ok, null)
					.setIcon(R.drawable.ic_launcher_icon)
					.create();
				break;
			}

			case 2: {
				// Track info dialog
				LayoutInflater trackInfoInflater = LayoutInflater.from(this);

				trackInfoView = trackInfoInflater.inflate(R.layout.audio_track_info, null);

				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
					.setOnCancelListener(new TrackInfoCancelListener(this))
					.create();

				break;
			}

			case 3: {
				// Progress while getting track info
				ProgressDialog progressDialog = new ProgressDialog(this);

				dialog = progressDialog;

				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new ProgressCancelListener(this));
				break;
			}

			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	/**
	 * The share provider gets an intent built at this moment. The refresh item is kept only when
	 * refreshNeeded is set, and a pending spinner is applied now that the item exists.
	 */
	@Override public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareProviderEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);

			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();

				shareProvider.setShareHistoryFileName("share_history.xml");
				shareProvider.setShareIntent(buildShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		if (refreshNeeded) {
			refreshItem = menu.findItem(R.id.refresh);

			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;

			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The track-info loader is cancelled and released. An open bind request is undone before the
	 * service reference is dropped.
	 */
	@Override protected void onDestroy() {
		ActivityTracker.onDestroy(this);

		super.onDestroy();

		if (trackInfoLoader != null) {
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}

		trackInfoItem = null;

		// A bind that onStop left pending, or that connected after it, is released here.
		if (bindRequested) {
			unbindService(serviceConnection);
		}

		audioService = null;

		// Clearing the image view drops its bitmap along with the activity.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * A negative index is ignored; the superclass still gets the click.
	 */
	@Override protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = listOffset + position;

		if (index >= 0) {
			playTrack(index);
		}

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Actions the first switch does not claim go to a second switch for About and Up, then to the
	 * superclass. The shuffle items return false after applying, so the superclass also sees them;
	 * repeat items do the same without a playlist.
	 */
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;

			case R.id.refresh:
				savePlaylistState();
				expandPlaylist();
				break;

			case R.id.share:
				startActivity(buildShareIntent());
				break;

			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				result = false;
				break;

			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				result = false;
				break;

			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
				} else {
					result = false;
				}

				break;

			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
				} else {
					result = false;
				}

				break;

			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
				} else {
					result = false;
				}

				break;

			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				break;

			default:
				result = false;
				break;
		}

		if (!result) {
			boolean handled = false;

			switch (item.getItemId()) {
				case R.id.about:
					showDialog(0);
					handled = true;
					break;

				case android.R.id.home:
					// Up pressed, start an intent to launch the parent activity.
					Intent upIntent = NavUtils.getParentActivityIntent(this);

					if (upIntent != null) {
						// Replace the manifest's parent with the application's up class
						if (ActionBarUtils.isUpClassName(upIntent.getComponent().getClassName())) {
							Class upClass = ActionBarUtils.getUpClass(this);

							// break leaves handled false, so the superclass gets the Up event.
							if (upClass == null) {
								Log.w("ActionBarUtils", "No valid parent -- getUpClass() returned null.");
								break;
							} else {
								upIntent = new Intent(Intent.ACTION_MAIN).setClassName(this, upClass.getName());
							}
						}

						upIntent.putExtra("HomeAsUp", true);

						// When this is not the app's task, a new task with the parent stack is
						// started. Otherwise the parent starts with CLEAR_TOP and NEW_TASK, except
						// for the Dashboard_000 parent when shouldKeepTask is false; even then the
						// event counts as handled.
						if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
							// This activity is NOT part of this app's task, so create a new task
							// when navigating up, with a synthesized back stack.
							TaskStackBuilder.create(this)
								// Add all of this activity's parents to the back stack
								.addNextIntentWithParentStack(upIntent)
									// Navigate up to the closest parent
								.startActivities();
						} else if (!"lex.islamicmusic.biz.Dashboard_000".equals(upIntent.getComponent().getClassName()) ||
							ActionBarUtils.shouldKeepTask()) {
							upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(upIntent);
						}

						handled = true;
					}
					break;

				default:
					break;
			}

			if (handled || super.onOptionsItemSelected(item)) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * Saves list scroll and playback position each time the activity leaves the foreground.
	 */
	@Override protected void onPause() {
		ActivityTracker.beforePause();

		ActivityTracker.onPause(this);

		super.onPause();
		savePlaylistState();
		retainingInstance = false;
	}

	/**
	 * Dialog 2 shows each field with its heading and line, and hides all three when the field is
	 * empty. Dialog 3 starts a loader: live items use the fetch task, assets open a file
	 * descriptor under the playlist folder, and other items download. A null item posts the null
	 * callback.
	 */
	@Override protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == 2) {
			if ((showingTrackInfo) && (trackInfoView != null)) {
				TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);

				if (textView != null) {
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}

				View headingView = trackInfoView.findViewById(R.id.artist_heading);
				View lineView = trackInfoView.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);

				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}

					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}

					if (artistTextView != null) {
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}

					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}

					if (artistTextView != null) {
						artistTextView.setVisibility(View.GONE);
					}
				}

				headingView = trackInfoView.findViewById(R.id.album_heading);
				lineView = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);

				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}

					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}

					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}

					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}

					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				headingView = trackInfoView.findViewById(R.id.year_heading);
				lineView = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);

				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}

					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}

					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}

					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}

					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}

					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}

					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}

					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}

					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				headingView = trackInfoView.findViewById(R.id.description_heading);
				lineView = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);

				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}

					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}

					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);

						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);

						if (scrollView != null) {
							// Posting defers the scroll until the scroll view has been laid out.
							scrollView.post(new ScrollToTopRunnable(this, scrollView));
						}
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}

					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}

					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			AudioItem audioItem = trackInfoItem;

			if (audioItem != null) {
				if (audioItem.getSource().isLive()) {
					trackInfoItem = audioItem;

					TrackInfoErrorCallback trackInfoErrorCallback = new TrackInfoErrorCallback(this, audioItem);

					TrackInfoFetchTask getLiveStreamTrackInfoTask = new TrackInfoFetchTask(trackInfoErrorCallback);

					trackInfoLoader = getLiveStreamTrackInfoTask;

					getLiveStreamTrackInfoTask.execute(audioItem.getName());
				} else {
					trackInfoItem = audioItem;

					String filePath;
					TrackInfoCallback trackInfoCallback = new TrackInfoCallback(this, audioItem);

					if (audioItem.isAsset()) {
						AssetFetchTask loadTrackInfoTask = new AssetFetchTask(trackInfoCallback);

						trackInfoLoader = loadTrackInfoTask;

						try {
							filePath = audioItem.getName();

							// Null before a recreate's saved playlist is back, so the asset fails to
							// open below.
							String folder = (playlist != null) ? playlist.getFolder() : null;

							if ((folder != null) && !"".equals(folder)) {
								filePath = folder + "/" + filePath;
							}

							// An IOException clears the loader and item and posts the error
							// callback through the handler instead of running it here.
							loadTrackInfoTask.execute(getAssets().openFd(filePath));
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoLoader = null;
							trackInfoItem = null;

							if (handler != null) {
								handler.post(new TrackInfoErrorRunnable(this, audioItem));
							}
						}
					} else {
						TrackInfoDownloadTask trackInfoDownloadTask = new TrackInfoDownloadTask(trackInfoCallback);

						trackInfoLoader = trackInfoDownloadTask;

						filePath = audioItem.getName();
						trackInfoDownloadTask.execute(filePath);
					}
				}
			} else if (handler != null) {
				handler.post(new TrackInfoNullRunnable(this));
			}
		}
	}

	/**
	 * Checks the submenu entries that match the stored shuffle and repeat modes; an unknown repeat
	 * mode checks off.
	 */
	@Override public boolean onPrepareOptionsMenu(final Menu menu) {
		MenuItem shuffleModeMenuItem = menu.findItem(R.id.shuffle_mode);

		if (shuffleModeMenuItem != null) {
			SubMenu subMenu = shuffleModeMenuItem.getSubMenu();

			if (subMenu != null) {
				int checkedId = (getPlaylistMode() == PlaylistMode.SEQUENTIAL) ? R.id.shuffle_mode_off
					: R.id.shuffle_mode_on;
				MenuItem selectedShuffleModeMenuItem = subMenu.findItem(checkedId);

				if (selectedShuffleModeMenuItem != null) {
					selectedShuffleModeMenuItem.setChecked(true);
				}
			}
		}

		MenuItem repeatModeMenuItem = menu.findItem(R.id.repeat_mode);

		if (repeatModeMenuItem != null) {
			SubMenu subMenu = repeatModeMenuItem.getSubMenu();

			if (subMenu != null) {
				RepeatMode repeatMode = getRepeatMode();

				int checkedId;

				switch (repeatMode) {
					case OFF:
						checkedId = R.id.repeat_mode_off;
						break;

					case ONE_TRACK:
						checkedId = R.id.repeat_mode_single;
						break;

					case ALL_TRACKS:
						checkedId = R.id.repeat_mode_all;
						break;

					default:
						checkedId = R.id.repeat_mode_off;
						break;
				}

				MenuItem selectedRepeatModeMenuItem = subMenu.findItem(checkedId);

				if (selectedRepeatModeMenuItem != null) {
					selectedRepeatModeMenuItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only expandable playlists are refreshed: EXPANDED triggers a new expansion, and SAVED
	 * reloads with a one-day maximum age.
	 */
	@Override protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			ActivityTracker.onRestart();

			PlaylistStatus playlistStatus = Audio46029_PlaylistManager.getStatus(this);

			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(24L * 60L * 60L * 1000L);
			}
		}
	}

	@Override protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);

		// Held until onResume, when the list exists and can take it; it is then cleared.
		listState = state.getParcelable("listState");
	}

	@Override protected void onResume() {
		super.onResume();

		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityTracker.onResume(this);
	}

	/**
	 * Marks that the instance is being retained; onPause clears the flag.
	 */
	@Override public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;

		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Keys match those read in onCreate and onRestoreInstanceState. The dialog scroll is read from
	 * the live view only while the dialog shows; otherwise the last scrollY is not written.
	 */
	@Override public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		ListView listView = getListView();

		listState = listView.onSaveInstanceState();

		outState.putParcelable("listState", listState);

		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		if (showingTrackInfo && (trackInfoView != null)) {
			View scroll = trackInfoView.findViewById(R.id.scrollview);

			if (scroll != null) {
				scrollY = scroll.getScrollY();

				outState.putInt("TrackInfoScrollY", scrollY);
			}
		}

		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", refreshNeeded);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service only when neither bound nor requested; the START intent creates and
	 * starts it. The cache service is bound on every start. Each receiver is registered only while
	 * its field is null, and the seek bar is refreshed last.
	 */
	@Override protected void onStart() {
		super.onStart();

		ActivityTracker.onStart(this);

		getSupportActionBar();

		playerType = PodcastPreferences.getPlayerType(this);

		if (!serviceBound && !bindRequested) {
			bindRequested = true;

			// NOTE: This will create *and* start the service
			Intent intent = new Intent("lex.islamicmusic.biz.audio.action.START", null, this, AudioService.class);

			intent.putExtra("lex.islamicmusic.biz.extra.PLAYER_TYPE", 0);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}

		// The cache service is bound at each start, and onStop unbinds it each time.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("lex.islamicmusic.biz.broadcast.STATE_CHANGED");

			filter.addAction("lex.islamicmusic.biz.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("lex.islamicmusic.biz.broadcast.POSITION_CHANGED");
			filter.addAction("lex.islamicmusic.biz.broadcast.TRACK_CHANGED");
			filter.addAction("lex.islamicmusic.biz.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Audio46029$AudioServiceReceiver(this);
			registerReceiver(audioReceiver, filter);
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("lex.islamicmusic.biz.SetRingtoneService.RINGTONE_SET");

			filter.addAction("lex.islamicmusic.biz.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio46029$SetRingtoneReceiver(this);
			registerReceiver(ringtoneReceiver, filter);
		}

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("lex.islamicmusic.biz.Audio46029.PlaylistManager.broadcast.PLAYLIST_LOADED");

			filter.addAction("lex.islamicmusic.biz.Audio46029.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("lex.islamicmusic.biz.Audio46029.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("lex.islamicmusic.biz.Audio46029.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("lex.islamicmusic.biz.Audio46029.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio46029$PlaylistManagerReceiver(this);
			registerReceiver(playlistReceiver, filter);
		}

		updateSeekBar();
	}

	/**
	 * Saves the playlist if it is expandable and no save is running, cancels track info, unbinds
	 * both services and unregisters all three receivers. The views are set to null so the next
	 * start finds them again, and the spinner is hidden.
	 */
	@Override protected void onStop() {
		super.onStop();

		if (playlistExpandable && !Audio46029_PlaylistManager.isPlaylistSaving(this)) {
			savePlaylist();
		}

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		if (serviceBound) {
			unbindService(serviceConnection);
			serviceBound = false;
			bindRequested = false;
		}

		// onStart binds the cache service each time, so this releases a pending bind as well.
		unbindService(cacheConnection);
		cacheServiceBound = false;

		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		trackTitleView = null;

		seekBar = null;

		hideRefreshProgress();

		ActivityTracker.onStop();
	}

	/**
	 * Overridden with an empty body, so leaving the app does nothing here.
	 */
	@Override protected void onUserLeaveHint() {
	}
}
