package lex.islamicmusic.biz;

import java.io.File;

/**
 * Deletes a cached file once its check is done, marks the item absent and READY, and broadcasts
 * the deletion.
 */
public class CachedFileCallback {
	private final AudioCacheService service;
	private final String fromUri;
	private final String path;

	public CachedFileCallback(AudioCacheService service, String fromUri, String path) {
		this.service = service;
		this.fromUri = fromUri;
		this.path = path;
	}

	void onFileChecked(boolean exists) {
		if (exists) {
			new File(path).delete();
		}
		service.setPresent(fromUri, false);
		service.setStatus(fromUri, CacheStatus.READY);
		service.broadcastDeleted(fromUri, path);
	}
}
