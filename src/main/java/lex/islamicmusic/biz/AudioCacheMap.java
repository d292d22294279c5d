/*
 * Keeps the cache state of each source URI in a HashMap. Items are created on the first write,
 * while reads for unknown URIs answer with defaults and add nothing. Only status writes tell the
 * listener; progress, path and present writes do not. Download file names are derived from the
 * URI, and the whole map is written to a Parcel and rebuilt from one by AudioCacheSaver and
 * AudioCacheLoader.
 */
package lex.islamicmusic.biz;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * An AudioCacheStore kept in a map keyed by source URI. It travels as a Parcelable; the listener
 * is not parcelled.
 */
public class AudioCacheMap implements AudioCacheStore, Parcelable {
	public static final AudioCacheMap EMPTY = new AudioCacheMap();

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@Override public AudioCacheMap createFromParcel(Parcel in) {
			AudioCacheMap map = new AudioCacheMap();
			// Reads a count, then for each entry the URI, file path, progress, status name and a
			// 0/1 present flag, in the order writeToParcel writes them.
			int size = in.readInt();
			for (int i = 0; i < size; i++) {
				String uri = in.readString();
				CacheItem item = new CacheItem();
				item.filePath = in.readString();
				item.progress = in.readInt();
				item.status = CacheStatus.valueOf(in.readString());
				item.present = in.readInt() != 0;
				map.items.put(uri, item);
			}
			return map;
		}

		@Override public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};

	private final HashMap<String, CacheItem> items = new HashMap<>();
	private transient AudioCacheListener listener;

	public AudioCacheMap() {
	}

	/**
	 * Returns the item for the URI, adding an empty one when missing.
	 */
	private CacheItem obtain(String fromUri) {
		CacheItem item = items.get(fromUri);
		if (item == null) {
			item = new CacheItem();
			items.put(fromUri, item);
		}
		return item;
	}

	private void notifyStatus(String fromUri, CacheStatus status) {
		if (listener != null) {
			listener.onStatusChange(fromUri, status);
		}
	}

	@Override public String getCacheDirectory() {
		return new File(Environment.getExternalStorageDirectory(), "Android/data/lex.islamicmusic.biz/cache/audio").getPath();
	}

	/**
	 * An unknown URI gets a fresh default item that is not stored, so changing that item does not
	 * change the map.
	 */
	@Override public CacheItem getItem(String fromUri) {
		CacheItem item = items.get(fromUri);
		return (item != null) ? item : CacheItem.empty();
	}

	@Override public void setProgress(String fromUri, int value) {
		obtain(fromUri).progress = value;
	}

	/**
	 * Progress and status change together, and the listener is told once, with the new status.
	 */
	@Override public void setProgressAndStatus(String fromUri, int value, CacheStatus status) {
		CacheItem item = obtain(fromUri);
		item.progress = value;
		item.status = status;
		notifyStatus(fromUri, status);
	}

	@Override public void setFilePath(String fromUri, String filePath) {
		obtain(fromUri).filePath = filePath;
	}

	@Override public void setStatus(String fromUri, CacheStatus status) {
		obtain(fromUri).status = status;
		notifyStatus(fromUri, status);
	}

	@Override public void setPresent(String fromUri, boolean isPresent) {
		obtain(fromUri).present = isPresent;
	}

	@Override public void setListener(AudioCacheListener listener) {
		this.listener = listener;
	}

	@Override public boolean hasItem(String fromUri) {
		return items.containsKey(fromUri);
	}

	@Override public boolean isCached(String fromUri) {
		CacheItem item = items.get(fromUri);
		return (item != null) && item.present;
	}

	@Override public CacheStatus getStatus(String fromUri) {
		CacheItem item = items.get(fromUri);
		return (item != null) ? item.status : CacheStatus.NONE;
	}

	@Override public String getFilePath(String fromUri) {
		CacheItem item = items.get(fromUri);
		return (item != null) ? item.filePath : "";
	}

	/**
	 * The URI's hash code in hex, then a dash and the last path segment of the URI without query or
	 * fragment, so that each URI gets its own file; the hash code alone when that segment is empty.
	 */
	@Override public String getFileName(String fromUri) {
		String path = fromUri;
		int cut = path.indexOf('#');
		if (cut >= 0) {
			path = path.substring(0, cut);
		}
		cut = path.indexOf('?');
		if (cut >= 0) {
			path = path.substring(0, cut);
		}
		String name = path.substring(path.lastIndexOf('/') + 1);
		// The hash is taken from the whole URI, query and fragment included, so those parts change
		// the hash even though they are dropped from the name.
		String hash = Integer.toHexString(fromUri.hashCode());
		return (name.length() > 0) ? hash + "-" + name : hash;
	}

	@Override public String getTempPath(String fromUri) {
		return getCacheDirectory() + "/" + getFileName(fromUri);
	}

	@Override public int describeContents() {
		return 0;
	}

	/**
	 * Entries go out in HashMap iteration order, which the reader does not depend on because each
	 * entry carries its own key. The listener is not written.
	 */
	@Override public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			CacheItem item = entry.getValue();
			dest.writeString(entry.getKey());
			dest.writeString(item.filePath);
			dest.writeInt(item.progress);
			dest.writeString(item.status.name());
			dest.writeInt(item.present ? 1 : 0);
		}
	}
}
