/*
 * Cache states of one item. NONE is the default for new items and unknown URIs.
 */
package lex.islamicmusic.biz;

public enum CacheStatus {
	NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR
}
