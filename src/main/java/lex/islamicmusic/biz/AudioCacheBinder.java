package lex.islamicmusic.biz;

import android.os.Binder;

/**
 * Gives bound clients in this process the AudioCacheService itself.
 */
public class AudioCacheBinder extends Binder {
	private final AudioCacheService service;

	public AudioCacheBinder(AudioCacheService service) {
		this.service = service;
	}

	AudioCacheService getService() {
		return service;
	}
}
