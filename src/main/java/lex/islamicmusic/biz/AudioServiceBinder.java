package lex.islamicmusic.biz;

import android.os.Binder;

/**
 * Hands the bound AudioService to the activity's AudioServiceConnection.
 */
public class AudioServiceBinder extends Binder {
	private final AudioService service;

	public AudioServiceBinder(AudioService service) {
		this.service = service;
	}

	AudioService getService() {
		return service;
	}
}
