package lex.islamicmusic.biz;

import android.content.Context;

/**
 * Builds a Playlist. With a context, build fills the items from the Audio46029_track_* arrays;
 * without one, they are left to Audio46029_PlaylistManager's EXPAND.
 */
public class PlaylistBuilder {
	private final Context context;
	private Context itemsContext;
	private String key;
	private PlaylistSource source = PlaylistSource.AUTOMATIC;
	private PlaylistMode mode = PlaylistMode.SEQUENTIAL;
	private RepeatMode repeat = RepeatMode.OFF;
	private String owner;

	public PlaylistBuilder(Context context) {
		this.context = context;
	}

	public PlaylistBuilder withKey(String key) {
		this.key = key;
		return this;
	}

	public PlaylistBuilder withSource(PlaylistSource source) {
		this.source = source;
		return this;
	}

	public PlaylistBuilder withMode(PlaylistMode mode) {
		this.mode = mode;
		return this;
	}

	public PlaylistBuilder withRepeat(RepeatMode repeat) {
		this.repeat = repeat;
		return this;
	}

	public PlaylistBuilder withOwner(String owner) {
		this.owner = owner;
		return this;
	}

	public PlaylistBuilder withContext(Context context) {
		this.itemsContext = context;
		return this;
	}

	/**
	 * Null without a key, or when the track arrays can't be read (a missing array, or a bad track type).
	 */
	public Playlist build() {
		if (key == null) {
			return null;
		}

		Playlist playlist = new Playlist(key, source, mode, repeat, (owner != null) ? owner : context.getPackageName());

		if (itemsContext != null) {
			try {
				playlist.addItems(itemsContext.getResources(), R.array.Audio46029_track_files, R.array.Audio46029_track_titles,
					R.array.Audio46029_track_descriptions, R.array.Audio46029_track_types);
			} catch (RuntimeException e) {
				return null;
			}
		}

		return playlist;
	}
}
