package lex.islamicmusic.biz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Maps FileDownloader broadcasts onto item statuses and rebroadcasts them as AudioCache events.
 * Uris missing from the current cache are ignored, such as items from a cache file that has since
 * been replaced.
 */
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
	final AudioCacheService service;
	
	public AudioCacheService$FileDownloaderReceiver(AudioCacheService baseClass) {
		super();
		this.service = baseClass;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// This is a separate if from the chain below. The actions differ, so only one branch runs
		// per broadcast.
		if ("lex.islamicmusic.biz.FileDownloader.broadcast.DOWNLOADING".equals(action)) {

			final String fromUri = intent.getStringExtra("lex.islamicmusic.biz.extra.FROM_URI");

			if (fromUri != null && fromUri.length() > 0 && service.cache.hasItem(fromUri)) {

				final String toPath = intent.getStringExtra("lex.islamicmusic.biz.extra.TO_PATH");
				
				service.cache.setStatus(fromUri, CacheStatus.DOWNLOADING);
				service.broadcastDownloading(fromUri, toPath);
			}
		}
		
		if ("lex.islamicmusic.biz.FileDownloader.broadcast.DOWNLOADED".equals(action)) {

			final String fromUri = intent.getStringExtra("lex.islamicmusic.biz.extra.FROM_URI");

			if (fromUri != null && fromUri.length() > 0 && service.cache.hasItem(fromUri)) {
				
				final String toPath = intent.getStringExtra("lex.islamicmusic.biz.extra.TO_PATH");
				
				// The item is marked present before its status becomes DOWNLOADED.
				service.cache.setPresent(fromUri, true);
				service.cache.setStatus(fromUri, CacheStatus.DOWNLOADED);
				
				boolean autoplay = intent.getBooleanExtra("lex.islamicmusic.biz.extra.AUTOPLAY", false);
				service.broadcastDownloaded(fromUri, toPath, autoplay);
				
			}
			
		} else if ("lex.islamicmusic.biz.FileDownloader.broadcast.CANCELLED".equals(action)) {
		
			final String fromUri = intent.getStringExtra("lex.islamicmusic.biz.extra.FROM_URI");
			
			if (fromUri != null && fromUri.length() > 0 && service.cache.hasItem(fromUri)) {
			
				// A cancelled download only changes status; no AudioCache broadcast is sent.
				service.cache.setStatus(fromUri, CacheStatus.CANCELLED);
			}
			
		} else if ("lex.islamicmusic.biz.FileDownloader.broadcast.ERROR".equals(action)) {
		
			final String fromUri = intent.getStringExtra("lex.islamicmusic.biz.extra.FROM_URI");
			
			if (fromUri != null && fromUri.length() > 0 && service.cache.hasItem(fromUri)) {
							
				service.cache.setStatus(fromUri, CacheStatus.ERROR);
				
				final String errorMessage = intent.getStringExtra("lex.islamicmusic.biz.extra.ERROR_MESSAGE");
				
				// A non-empty message travels in the ERROR_MESSAGE extra, with the URI as the FILE.
				// Without a message, a plain error with an empty FILE extra is sent.
				if (errorMessage != null && errorMessage.length() > 0)
					service.broadcastErrorMessage(fromUri, errorMessage);
				else
					service.broadcastError();
			}
		}
	}
	
}
