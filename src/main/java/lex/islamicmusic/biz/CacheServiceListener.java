package lex.islamicmusic.biz;

/**
 * Rebroadcasts the cache's status changes through the service.
 */
public class CacheServiceListener implements AudioCacheListener {
	private final AudioCacheService service;

	public CacheServiceListener(AudioCacheService service) {
		this.service = service;
	}

	@Override public void onStatusChange(String fromUri, CacheStatus status) {
		service.broadcastStatusChange(fromUri, status);
	}
}
