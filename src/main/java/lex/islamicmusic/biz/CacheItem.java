package lex.islamicmusic.biz;

/**
 * The cache state of one source URI.
 */
public class CacheItem {
	String filePath = "";
	int progress;
	CacheStatus status = CacheStatus.NONE;
	boolean present;

	/**
	 * Returns a new item with the default values.
	 */
	public static CacheItem empty() {
		return new CacheItem();
	}
}
