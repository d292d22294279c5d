package lex.islamicmusic.biz;

/**
 * Told when the status of a cached item changes.
 */
public interface AudioCacheListener {
	void onStatusChange(String fromUri, CacheStatus status);
}
