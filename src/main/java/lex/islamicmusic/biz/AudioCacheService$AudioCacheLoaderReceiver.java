package lex.islamicmusic.biz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies AudioCacheLoader results to the service, but only for the file it is currently loading.
 */
public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
	final AudioCacheService service;
	
	public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService baseClass) {
		super();
		this.service = baseClass;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("lex.islamicmusic.biz.AudioCacheLoader.broadcast.LOADED".equals(action)) {
			final String filename = intent.getStringExtra("lex.islamicmusic.biz.extra.FILENAME");
			// This drops results for any other file, such as a load superseded by a newer request.
			if (filename != null && filename.equals(service.loadingFileName)) {
				service.loadedFileName = filename;
				// The loaded map replaces the whole cache, so the listener must be attached to the
				// new object.
				service.cache = (AudioCacheMap)intent.getParcelableExtra("lex.islamicmusic.biz.extra.AUDIO_CACHE");
				
				if (filename.equals(service.pendingFileName)) {
					service.pendingFileName = "";
				}
				
				service.cache.setListener(new LoadedCacheListener(this));
				
				service.broadcastLoaded(filename);
				
				// The loading state is cleared only after LOADED is broadcast.
				service.isLoading = false;
				service.loadingFileName = "";
			}
		
		} else if ("lex.islamicmusic.biz.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
			
			final String filename = intent.getStringExtra("lex.islamicmusic.biz.extra.FILENAME");
			if (filename != null && filename.equals(service.loadingFileName)) {
				service.broadcastCancelled(filename);
				
				service.isLoading = false;
				service.loadingFileName = "";
			}
		
		} else if ("lex.islamicmusic.biz.AudioCacheLoader.broadcast.ERROR".equals(action)) {
			
			final String filename = intent.getStringExtra("lex.islamicmusic.biz.extra.FILENAME");
			if (filename != null && filename.equals(service.loadingFileName)) {
				service.broadcastError();
				
				service.isLoading = false;
				service.loadingFileName = "";
			}
		}
	}
	
}
