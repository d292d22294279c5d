package lex.islamicmusic.biz;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One track of a playlist. The name is the asset file name or the URL of a remote file or live
 * stream. Items travel in intents as Parcelables and are stored in the playlist JSON.
 */
public class AudioItem implements Parcelable {
	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override public AudioItem createFromParcel(Parcel in) {
			return new AudioItem(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
				in.readString(), AudioSource.valueOf(in.readString()), in.readInt() != 0);
		}

		@Override public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};

	private final String name;
	private final String title;
	private final String album;
	private final String artist;
	private final String year;
	private final String description;
	private final AudioSource source;
	private final boolean numbered;

	public AudioItem(String name, String title, String album, String artist, String year, String description,
		AudioSource source, boolean numbered) {
		this.name = name;
		this.title = title;
		this.album = album;
		this.artist = artist;
		this.year = year;
		this.description = description;
		this.source = source;
		this.numbered = numbered;
	}

	/**
	 * Two items are equal when both are null, or when they have the same name and source.
	 */
	public static boolean areEqual(AudioItem a, AudioItem b) {
		if ((a == null) || (b == null)) {
			return a == b;
		}

		return a.name.equals(b.name) && (a.source == b.source);
	}

	static AudioItem fromJson(JSONObject json) throws JSONException {
		return new AudioItem(json.getString("name"), json.optString("title"), json.optString("album"),
			json.optString("artist"), json.optString("year"), json.optString("description"),
			AudioSource.valueOf(json.optString("source", AudioSource.ASSET.name())), json.optBoolean("numbered"));
	}

	JSONObject toJson() throws JSONException {
		return new JSONObject()
			.put("name", name)
			.put("title", title)
			.put("album", album)
			.put("artist", artist)
			.put("year", year)
			.put("description", description)
			.put("source", source.name())
			.put("numbered", numbered);
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public String getAlbum() {
		return album;
	}

	public String getArtist() {
		return artist;
	}

	public String getYear() {
		return year;
	}

	public String getDescription() {
		return description;
	}

	public AudioSource getSource() {
		return source;
	}

	public boolean isAsset() {
		return source == AudioSource.ASSET;
	}

	/**
	 * Only remote files can be downloaded into the audio cache.
	 */
	public boolean isCacheable() {
		return source == AudioSource.REMOTE;
	}

	public boolean isNumbered() {
		return numbered;
	}

	@Override public int describeContents() {
		return 0;
	}

	@Override public void writeToParcel(Parcel out, int flags) {
		out.writeString(name);
		out.writeString(title);
		out.writeString(album);
		out.writeString(artist);
		out.writeString(year);
		out.writeString(description);
		out.writeString(source.name());
		out.writeInt(numbered ? 1 : 0);
	}
}
