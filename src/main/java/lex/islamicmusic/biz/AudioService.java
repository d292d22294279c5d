/*
 * Each play builds a new MediaPlayer, sets its source and prepares it asynchronously. onPrepared
 * applies any pending seek and starts playback, onCompletion asks the playlist to advance, and
 * onError or a failed setup stops playback and broadcasts an error. The state field, copied into
 * the playlist when there is one and broadcast on every change, works with prepared and
 * playbackPending to decide what actions and queries do.
 */
package lex.islamicmusic.biz;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the items of the playlist it holds with a MediaPlayer: asset items from the playlist's
 * folder in assets/, remote files and live streams by URL. It takes the START, PLAY (TRACK_INDEX),
 * PAUSE, STOP, PREVIOUS and NEXT actions, broadcasts each change to the activity, and at a track's
 * end moves on by the playlist's repeat and shuffle modes.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
	MediaPlayer.OnErrorListener {
	private static final String ACTION = "lex.islamicmusic.biz.audio.action.";
	private static final String BROADCAST = "lex.islamicmusic.biz.broadcast.";
	private static final String EXTRA = "lex.islamicmusic.biz.extra.";

	private Playlist playlist;
	private PlayerState state = PlayerState.Stopped;
	private MediaPlayer player;
	/**
	 * True from onPrepared until releasePlayer. getPosition, getDuration and seekTo check it
	 * before touching the player.
	 */
	private boolean prepared;
	private AudioItem currentItem;
	/**
	 * Set by clients through setPlaybackPending, it keeps isIdle false until playback starts. It
	 * is cleared both on prepare and on stop.
	 */
	private boolean playbackPending;

	/**
	 * A seek asked for before the track is prepared; applied once it is.
	 */
	private int pendingSeek;

	public String getPlayAction() {
		return ACTION + "PLAY";
	}

	public String getPauseAction() {
		return ACTION + "PAUSE";
	}

	public String getStopAction() {
		return ACTION + "STOP";
	}

	public String getPreviousAction() {
		return ACTION + "PREVIOUS";
	}

	public String getNextAction() {
		return ACTION + "NEXT";
	}

	public Playlist getPlaylist() {
		return playlist;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	public PlayerState getState() {
		return state;
	}

	/**
	 * Forgets a seek that was waiting for the track to be prepared.
	 */
	public void resetPlayback() {
		pendingSeek = 0;
	}

	public void setPlaybackPending(boolean pending) {
		playbackPending = pending;
	}

	/**
	 * Stopped with no playback pending.
	 */
	public boolean isIdle() {
		return (state == PlayerState.Stopped) && !playbackPending;
	}

	public boolean isActive() {
		return !isIdle();
	}

	public boolean hasTrack() {
		return currentItem != null;
	}

	public boolean isPlaying() {
		return state == PlayerState.Playing;
	}

	public AudioItem getCurrentItem() {
		return currentItem;
	}

	/**
	 * The current item's title, or its name when it has none; no_track without a current item.
	 */
	public String getTrackTitle() {
		if (currentItem == null) {
			return getString(R.string.no_track);
		}

		String title = currentItem.getTitle();

		return ((title != null) && (title.length() > 0)) ? title : currentItem.getName();
	}

	/**
	 * -1 until the track is prepared.
	 */
	public int getPosition() {
		return prepared ? player.getCurrentPosition() : -1;
	}

	/**
	 * -1 until the track is prepared.
	 */
	public int getDuration() {
		return prepared ? player.getDuration() : -1;
	}

	public void seekTo(int position) {
		if (prepared) {
			player.seekTo(position);

			Intent intent = broadcastIntent("POSITION_CHANGED");

			intent.putExtra(EXTRA + "SEEK_POSITION", position);
			sendBroadcast(intent);
		} else {
			// Only the last requested position is kept. onPrepared seeks to it only when it is
			// above 0, so a request for 0 does nothing there.
			pendingSeek = position;
		}
	}

	public RepeatMode getRepeatMode() {
		return (playlist != null) ? playlist.getRepeat() : RepeatMode.OFF;
	}

	public void setRepeatMode(RepeatMode mode) {
		if (playlist != null) {
			playlist.setRepeat(mode);
		}
	}

	public PlaylistMode getPlaylistMode() {
		return (playlist != null) ? playlist.getMode() : PlaylistMode.SEQUENTIAL;
	}

	@Override public IBinder onBind(Intent intent) {
		return new AudioServiceBinder(this);
	}

	@Override public int onStartCommand(Intent intent, int flags, int startId) {
		String action = (intent != null) ? intent.getAction() : null;

		if (getPlayAction().equals(action)) {
			// Without TRACK_INDEX, the playlist's current index is played, or 0 when no playlist
			// is set.
			int index = intent.getIntExtra(EXTRA + "TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);

			// A paused track is resumed rather than started again.
			if ((state == PlayerState.Paused) && (playlist != null) && AudioItem.areEqual(playlist.getItem(index), currentItem)) {
				// Items are compared by name and source, so the same track held in a different
				// item object still resumes from where it was paused.
				player.start();
				setState(PlayerState.Playing);
			} else {
				play(index);
			}
		} else if (getPauseAction().equals(action)) {
			// Pause acts only while Playing. During Preparing it is ignored, and the track still
			// starts once it is prepared.
			if (state == PlayerState.Playing) {
				player.pause();
				setState(PlayerState.Paused);
			}
		} else if (getStopAction().equals(action)) {
			stop();
		} else if (getPreviousAction().equals(action)) {
			// play runs only when previous or advance returns true; otherwise the current track
			// goes on as it was.
			if ((playlist != null) && playlist.previous()) {
				play(playlist.getCurrentIndex());
			}
		} else if (getNextAction().equals(action)) {
			if ((playlist != null) && playlist.advance(TrackAdvance.MANUAL)) {
				play(playlist.getCurrentIndex());
			}
		}

		return START_NOT_STICKY;
	}

	@Override public void onDestroy() {
		releasePlayer();
		super.onDestroy();
	}

	@Override public void onPrepared(MediaPlayer mediaPlayer) {
		prepared = true;

		// A seek requested while preparing is applied before start, so playback begins at that
		// position.
		if (pendingSeek > 0) {
			mediaPlayer.seekTo(pendingSeek);
			pendingSeek = 0;
		}

		mediaPlayer.start();
		playbackPending = false;
		setState(PlayerState.Playing);
	}

	@Override public void onCompletion(MediaPlayer mediaPlayer) {
		// With no playlist, or when advance returns false, playback stops and the current item is
		// cleared.
		if ((playlist != null) && playlist.advance(TrackAdvance.FINISHED)) {
			play(playlist.getCurrentIndex());
		} else {
			stop();
		}
	}

	@Override public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		fail();
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	private void play(int index) {
		// When no playlist is set or getItem gives null, the current player, item and state are
		// left untouched.
		AudioItem item = (playlist != null) ? playlist.getItem(index) : null;

		if (item == null) {
			return;
		}

		releasePlayer();
		playlist.setCurrentIndex(index);
		currentItem = item;

		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);

		try {
			if (item.isAsset()) {
				String folder = playlist.getFolder();
				// Asset items are opened under the playlist's folder, or at the assets root when
				// the folder is empty. For example, folder songs and name a.mp3 open songs/a.mp3.
				AssetFileDescriptor afd = getAssets().openFd(folder.isEmpty() ? item.getName() : (folder + "/" + item.getName()));

				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				// The descriptor is closed right after setDataSource, which has already taken its
				// file descriptor, offset and length.
				afd.close();
			} else {
				player.setDataSource(item.getName());
			}

			// Preparing and the track and title broadcasts go out before prepareAsync, so
			// listeners learn of the new track while it loads.
			setState(PlayerState.Preparing);
			sendBroadcast(broadcastIntent("TRACK_CHANGED"));

			Intent intent = broadcastIntent("NOW_PLAYING_TEXT_CHANGED");

			intent.putExtra(EXTRA + "NOW_PLAYING_TEXT", getTrackTitle());
			sendBroadcast(intent);

			player.prepareAsync();
		} catch (IOException | RuntimeException e) {
			// A source that cannot be opened or set goes through the same stop-and-report path as
			// a player error.
			fail();
		}
	}

	/**
	 * Stops, then reports that the current track can't be played.
	 */
	private void fail() {
		// The message is built before stop, which clears currentItem and would turn the title into
		// no_track.
		String message = getString(R.string.unable_to_play_track, getTrackTitle());

		stop();

		Intent intent = broadcastIntent("ERROR");

		intent.putExtra(EXTRA + "ERROR_MESSAGE", message);
		sendBroadcast(intent);
	}

	private void stop() {
		releasePlayer();
		currentItem = null;
		playbackPending = false;
		setState(PlayerState.Stopped);
	}

	private void releasePlayer() {
		if (player != null) {
			player.release();
			player = null;
		}

		prepared = false;
	}

	private void setState(PlayerState state) {
		this.state = state;

		if (playlist != null) {
			playlist.setPlayerState(state);
		}

		Intent intent = broadcastIntent("STATE_CHANGED");

		intent.putExtra(EXTRA + "STATE", state.name());
		intent.putExtra(EXTRA + "PLAYER_TYPE", 0);
		sendBroadcast(intent);
	}

	private Intent broadcastIntent(String name) {
		Intent intent = new Intent(BROADCAST + name);

		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setPackage(getPackageName());

		return intent;
	}
}
