package lex.islamicmusic.biz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies AudioCacheSaver results for the file being saved. SAVED, CANCELLED and ERROR all clear
 * the saving state and then start any pending load. A load queued behind a save therefore runs
 * even if the save failed or was cancelled.
 */
public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
	
	final AudioCacheService service;
	
	public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService baseClass) {
		super();
		this.service = baseClass;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("lex.islamicmusic.biz.AudioCacheSaver.broadcast.SAVED".equals(action)) {
			
			final String filename = intent.getStringExtra("lex.islamicmusic.biz.extra.FILENAME");
			if (filename != null && filename.equals(service.savingFileName)) {
				service.broadcastSaved(filename);
				
				service.isSaving = false;
				service.savingFileName = "";
				
				// The saving state is cleared first so a new save can start. startLoading also
				// clears the pending name when it matches.
				if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
					service.startLoading(service.pendingFileName);
					service.pendingFileName = "";
				}
			}
		} else if ("lex.islamicmusic.biz.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
			
			final String filename = intent.getStringExtra("lex.islamicmusic.biz.extra.FILENAME");
			if (filename != null && filename.equals(service.savingFileName)) {
				service.broadcastCancelled(filename);
				
				service.isSaving = false;
				service.savingFileName = "";
				
				if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
					service.startLoading(service.pendingFileName);
					service.pendingFileName = "";
				}
			}
			
		} else if ("lex.islamicmusic.biz.AudioCacheSaver.broadcast.ERROR".equals(action)) {
			
			final String filename = intent.getStringExtra("lex.islamicmusic.biz.extra.FILENAME");
			if (filename != null && filename.equals(service.savingFileName)) {
				service.broadcastError();

				service.isSaving = false;
				service.savingFileName = "";
				
				if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
					service.startLoading(service.pendingFileName);
					service.pendingFileName = "";
				}
			}
		}
	}
	
}
