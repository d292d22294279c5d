package lex.islamicmusic.biz;

import android.content.Context;
import android.content.res.Resources;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The tracks of one playlist, its current index and its modes. The key names the playlist and its
 * part before "/" is the asset folder of its items. In SHUFFLE mode the tracks are played in a
 * shuffled order, while the items keep their places in the list.
 */
public class Playlist {
	private final String key;
	private final PlaylistSource source;
	private final String owner;
	private final List<AudioItem> items = new ArrayList<AudioItem>();
	private List<Integer> order;
	private int currentIndex = -1;
	private PlaylistMode mode;
	private RepeatMode repeat;
	private PlayerState playerState = PlayerState.Stopped;

	Playlist(String key, PlaylistSource source, PlaylistMode mode, RepeatMode repeat, String owner) {
		this.key = key;
		this.source = source;
		this.mode = mode;
		this.repeat = repeat;
		this.owner = owner;
	}

	/**
	 * True when the app ships tracks, so its playlist is loaded or expanded by the playlist manager.
	 */
	public static boolean exists(Context context) {
		return context.getResources().getStringArray(R.array.Audio46029_track_files).length > 0;
	}

	/**
	 * Items are matched by value (AudioItem.areEqual and the names), so nothing is kept between
	 * merges and there is nothing to prepare.
	 */
	public static void prepareMerge() {
	}

	/**
	 * Appends one item for each entry of the files array, with the title, description and track type
	 * (an AudioSource name) at the same position of the other arrays.
	 */
	void addItems(Resources res, int filesId, int titlesId, int descriptionsId, int typesId) {
		String[] files = res.getStringArray(filesId);
		String[] titles = res.getStringArray(titlesId);
		String[] descriptions = res.getStringArray(descriptionsId);
		String[] types = res.getStringArray(typesId);

		for (int i = 0; i < files.length; ++i) {
			items.add(new AudioItem(files[i], titles[i], "", "", "", descriptions[i], AudioSource.valueOf(types[i]), false));
		}

		order = null;
	}

	static Playlist fromJson(String text) throws JSONException {
		JSONObject json = new JSONObject(text);
		Playlist playlist = new Playlist(json.getString("key"), PlaylistSource.valueOf(json.getString("source")),
			PlaylistMode.valueOf(json.getString("mode")), RepeatMode.valueOf(json.getString("repeat")),
			json.optString("owner"));
		JSONArray items = json.getJSONArray("items");

		for (int i = 0; i < items.length(); ++i) {
			playlist.items.add(AudioItem.fromJson(items.getJSONObject(i)));
		}

		playlist.currentIndex = json.optInt("currentIndex", -1);

		return playlist;
	}

	String toJson() throws JSONException {
		JSONArray array = new JSONArray();

		for (AudioItem item : items) {
			array.put(item.toJson());
		}

		return new JSONObject()
			.put("key", key)
			.put("source", source.name())
			.put("mode", mode.name())
			.put("repeat", repeat.name())
			.put("owner", owner)
			.put("currentIndex", currentIndex)
			.put("items", array)
			.toString();
	}

	public String getKey() {
		return key;
	}

	/**
	 * The part of the key before "/", or "" when the key has none.
	 */
	public String getFolder() {
		int slash = key.indexOf('/');

		return (slash == -1) ? "" : key.substring(0, slash);
	}

	public int size() {
		return items.size();
	}

	public boolean isValidIndex(int index) {
		return (index >= 0) && (index < items.size());
	}

	/**
	 * Null for an invalid index.
	 */
	public AudioItem getItem(int index) {
		return isValidIndex(index) ? items.get(index) : null;
	}

	public AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	/**
	 * The item's name, which is also its key in the audio cache; null for an invalid index.
	 */
	public String getItemFileName(int index) {
		return isValidIndex(index) ? items.get(index).getName() : null;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int index) {
		currentIndex = index;
	}

	public boolean isCurrentIndex(int index) {
		return isValidIndex(index) && (index == currentIndex);
	}

	public int indexOf(AudioItem item) {
		for (int i = 0; i < items.size(); ++i) {
			if (AudioItem.areEqual(items.get(i), item)) {
				return i;
			}
		}

		return -1;
	}

	public int indexOfName(String name) {
		for (int i = 0; i < items.size(); ++i) {
			if (items.get(i).getName().equals(name)) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Both playlists carry the same key, so they list the same tracks.
	 */
	public boolean isSamePlaylist(Playlist other) {
		return (other != null) && key.equals(other.key);
	}

	/**
	 * The other playlist is this very object.
	 */
	public boolean isSameAs(Playlist other) {
		return other == this;
	}

	public PlaylistMode getMode() {
		return mode;
	}

	public void setMode(PlaylistMode mode) {
		this.mode = mode;
	}

	public RepeatMode getRepeat() {
		return repeat;
	}

	public void setRepeat(RepeatMode repeat) {
		this.repeat = repeat;
	}

	public PlayerState getPlayerState() {
		return playerState;
	}

	public void setPlayerState(PlayerState playerState) {
		this.playerState = playerState;
	}

	/**
	 * Draws a new play order that holds every item once.
	 */
	public void shuffle() {
		order = new ArrayList<Integer>();

		for (int i = 0; i < items.size(); ++i) {
			order.add(i);
		}

		Collections.shuffle(order);
	}

	/**
	 * Moves to the next track of the play order. A finished track is played again with ONE_TRACK;
	 * past the last track the order starts over only with ALL_TRACKS. False when the current index
	 * stays where it was because there is nothing to play next.
	 */
	public boolean advance(TrackAdvance advance) {
		if (items.isEmpty()) {
			return false;
		}

		if ((advance == TrackAdvance.FINISHED) && (repeat == RepeatMode.ONE_TRACK)) {
			return isValidIndex(currentIndex);
		}

		int position = playPosition() + 1;

		if (position >= items.size()) {
			if (repeat != RepeatMode.ALL_TRACKS) {
				return false;
			}

			position = 0;
		}

		currentIndex = trackAt(position);

		return true;
	}

	/**
	 * Moves to the previous track of the play order, to the last one from the first only with
	 * ALL_TRACKS. False when the current index stays where it was.
	 */
	public boolean previous() {
		if (items.isEmpty()) {
			return false;
		}

		int position = playPosition() - 1;

		if (position < 0) {
			if (repeat != RepeatMode.ALL_TRACKS) {
				return false;
			}

			position = items.size() - 1;
		}

		currentIndex = trackAt(position);

		return true;
	}

	private int playPosition() {
		if (mode != PlaylistMode.SHUFFLE) {
			return currentIndex;
		}

		if ((order == null) || (order.size() != items.size())) {
			shuffle();
		}

		return order.indexOf(currentIndex);
	}

	private int trackAt(int position) {
		return (mode == PlaylistMode.SHUFFLE) ? order.get(position) : position;
	}
}
