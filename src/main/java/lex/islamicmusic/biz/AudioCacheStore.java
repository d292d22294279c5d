package lex.islamicmusic.biz;

/**
 * The audio cache: one item per source URI, holding the local file path, download progress,
 * status and whether the file is present.
 */
public interface AudioCacheStore {
	/** The directory where downloaded files are stored. */
	String getCacheDirectory();

	/** The item for the URI, or an empty item when there is none. */
	CacheItem getItem(String fromUri);

	void setProgress(String fromUri, int value);

	void setProgressAndStatus(String fromUri, int value, CacheStatus status);

	void setFilePath(String fromUri, String filePath);

	void setStatus(String fromUri, CacheStatus status);

	void setPresent(String fromUri, boolean isPresent);

	/** Sets the listener told about status changes; null removes it. */
	void setListener(AudioCacheListener listener);

	boolean hasItem(String fromUri);

	/** True when the item exists and its file is present. */
	boolean isCached(String fromUri);

	CacheStatus getStatus(String fromUri);

	String getFilePath(String fromUri);

	/** The local file name used for the URI. */
	String getFileName(String fromUri);

	/** The path a download of the URI is written to. */
	String getTempPath(String fromUri);
}
