package lex.islamicmusic.biz;

/**
 * Rebroadcasts the status changes of a loaded cache through the receiver's service.
 */
public class LoadedCacheListener implements AudioCacheListener {
	private final AudioCacheService.AudioCacheLoaderReceiver receiver;

	public LoadedCacheListener(AudioCacheService.AudioCacheLoaderReceiver receiver) {
		this.receiver = receiver;
	}

	@Override public void onStatusChange(String fromUri, CacheStatus status) {
		receiver.service.broadcastStatusChange(fromUri, status);
	}
}
