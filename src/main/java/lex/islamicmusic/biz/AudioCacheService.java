/*
 * Keeps an in-memory audio cache keyed by source URI and runs downloads, saves and loads through
 * three helper services: FileDownloader, AudioCacheSaver and AudioCacheLoader. Each job is started
 * with an explicit intent, and its result comes back as a broadcast to one of three nested
 * receivers registered in onCreate. Those receivers update item statuses in the shared cache and
 * re-announce results under AudioCache broadcast actions. The file-name fields track which cache
 * file is loaded, loading, saving or waiting, so that switching files runs as: save the current
 * file, then load the pending one.
 */
package lex.islamicmusic.biz;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Interface calls from bound clients are forwarded to the wrapped cache object, with a neutral
 * value returned when it is null. Download, delete, load and save requests also arrive as
 * onStartCommand actions.
 */
public class AudioCacheService extends Service implements AudioCacheStore {
	
	/**
	 * Replaced wholesale when a load finishes, so callers should not keep a reference to it across
	 * loads; set to null in onDestroy.
	 */
	AudioCacheStore cache;
	AudioCacheListener listener;
	
	/**
	 * Empty means no cache file has been loaded yet; requestLoad and onDestroy both branch on
	 * this.
	 */
	String loadedFileName = "";
	/**
	 * Name of the file handed to AudioCacheLoader; a loader broadcast whose FILENAME differs is
	 * ignored.
	 */
	String loadingFileName;
	/**
	 * Name of the file handed to AudioCacheSaver; it blocks a second save of the same name and
	 * filters saver broadcasts.
	 */
	String savingFileName;
	
	/**
	 * File to load once the running save ends; cleared when that load starts or when it is already
	 * the loaded file.
	 */
	String pendingFileName = "";
	
	boolean isSaving;
	boolean isLoading;
	
	private FileDownloaderReceiver downloaderReceiver;	
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;
	
    private final Handler handler = new Handler();
	
	public AudioCacheService() {
		super();
		cache = new AudioCacheMap();
	}
	
	/**
	 * On API 33 and later, RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from this app;
	 * older versions only have the two-argument overload.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}
	
	/**
	 * Starts AudioCacheSaver with a snapshot of the cache; does nothing for an empty name, a null
	 * cache or a save of the same name already in flight.
	 */
	private void startSaving(String filename) {
		if (filename != null && filename.length() > 0 && cache != null &&
				!filename.equals(savingFileName)) {
			// Save the cache
			Intent intent = new Intent(this, AudioCacheSaver.class);
			// The cast requires the cache to be an AudioCacheMap, which is what the constructor,
			// onCreate and the loader receiver install.
			intent.putExtra("lex.islamicmusic.biz.extra.AUDIO_CACHE", (AudioCacheMap)cache);
			intent.putExtra("lex.islamicmusic.biz.extra.FILENAME", filename);
			
			isSaving = true;
			// Recorded before startService so that the saver receiver can match the SAVED,
			// CANCELLED or ERROR broadcast for this file.
			savingFileName = filename;

			startService(intent);
		}
	}
	
	@Override
	public String getCacheDirectory() {
		return (cache != null) ? cache.getCacheDirectory() : "";
	}
	
	@Override
	public CacheItem getItem(String fromUri) {
		return (cache != null) ? cache.getItem(fromUri) : CacheItem.empty();
	}


	@Override
	public void setProgress(String fromUri, int value) {
		if (cache != null)
			cache.setProgress(fromUri, value);
	}


	@Override
	public void setProgressAndStatus(String fromUri, int value, CacheStatus status) {
		if (cache != null)
			cache.setProgressAndStatus(fromUri, value, status);
	}


	@Override
	public void setFilePath(String fromUri, String filePath) {
		if (cache != null)
			cache.setFilePath(fromUri, filePath);
	}

	
	/**
	 * Sent after the downloader reports completion; the AUTOPLAY flag is carried through unchanged
	 * from the original request.
	 */
	final void broadcastDownloaded(String fromUri, String toPath, boolean autoplay) {
		Intent intent = new Intent();
		intent.setAction("lex.islamicmusic.biz.AudioCache.broadcast.DOWNLOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("lex.islamicmusic.biz.extra.FROM_URI", fromUri);
		intent.putExtra("lex.islamicmusic.biz.extra.TO_PATH", toPath);
		intent.putExtra("lex.islamicmusic.biz.extra.AUTOPLAY", autoplay);
		sendBroadcast(intent);
	}


	@Override
	public void setStatus(String fromUri, CacheStatus status) {
		if (cache != null)
			cache.setStatus(fromUri, status);
	}


	@Override
	public void setPresent(String fromUri, boolean isPresent) {
		if (cache != null)
			cache.setPresent(fromUri, isPresent);
	}


	@Override
	public void setListener(AudioCacheListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Returns true if the item was already cached or a download was queued. Returns false for a
	 * null cache, an empty URI or no network connection.
	 */
	public boolean startDownload(String fromUri, boolean overwrite, boolean autoplay) {
		if (cache == null) return false;
		if (fromUri == null || fromUri.length() <= 0) return false;

		// With overwrite false, a cached entry whose file still exists on disk skips the network.
		// Such an entry is marked READY and reported as ALREADY_IN_CACHE. If the file is gone,
		// control falls through to a fresh download.
		if (!overwrite) {
			if (cache.isCached(fromUri)) {
    			String toFile = cache.getFilePath(fromUri);
    			if ((new File(toFile)).exists()) {
        			cache.setStatus(fromUri, CacheStatus.READY);

        			Intent intent = new Intent();
        			intent.setAction("lex.islamicmusic.biz.AudioCache.broadcast.ALREADY_IN_CACHE");
        			intent.addCategory(Intent.CATEGORY_DEFAULT);
        			intent.putExtra("lex.islamicmusic.biz.extra.FROM_URI", fromUri);
        			intent.putExtra("lex.islamicmusic.biz.extra.TO_PATH", toFile);
        			intent.putExtra("lex.islamicmusic.biz.extra.AUTOPLAY", autoplay);
        			sendBroadcast(intent);

        			return true;
    			}
			}
		}
		
		/* Check if we have a connection */
		if (!NetworkUtil.hasConnection())
			/* no connection */
			return false;

		/* Put into queue */
		cache.setStatus(fromUri, CacheStatus.QUEUED);
		
		// Create directories if needed
		(new File(cache.getCacheDirectory())).mkdirs();
		
		// The item's path is pointed at the temporary path before the download starts, so the
		// TO_PATH extra below reads back that same value.
		String toPath = cache.getTempPath(fromUri);
		cache.setFilePath(fromUri, toPath);
		
		Intent intent = new Intent(this, FileDownloader.class);
		intent.putExtra("lex.islamicmusic.biz.extra.FROM_URI", fromUri);
		intent.putExtra("lex.islamicmusic.biz.extra.TO_PATH", cache.getFilePath(fromUri));
		intent.putExtra("lex.islamicmusic.biz.extra.ACCEPT_HEADER", "audio/*");
		intent.putExtra("lex.islamicmusic.biz.extra.AUTOPLAY", autoplay);
		intent.putExtra("lex.islamicmusic.biz.extra.OVERWRITE", false);

		// The downloader is told to reject text/html responses, for example an error page served
		// in place of audio.
		ArrayList<String> notMimes = new ArrayList<String>();
		notMimes.add("text/html");
		
		intent.putStringArrayListExtra("lex.islamicmusic.biz.extra.UNACCEPTABLE_MIME_TYPES", notMimes);
		
		startService(intent);
		
		return true;
	}

	/**
	 * Unlike broadcastErrorMessage, it carries an empty FILE extra and no ERROR_MESSAGE.
	 */
	final void broadcastError() {
		Intent intent = new Intent();
		intent.setAction("lex.islamicmusic.biz.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("lex.islamicmusic.biz.extra.FILE", "");
		sendBroadcast(intent);
	}

	final void broadcastErrorMessage(String file, String error) {
		Intent intent = new Intent();
		intent.setAction("lex.islamicmusic.biz.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("lex.islamicmusic.biz.extra.ERROR_MESSAGE", error);
		intent.putExtra("lex.islamicmusic.biz.extra.FILE", file);
		sendBroadcast(intent);
	}

	final void broadcastFileError(String file) {
		Intent intent = new Intent();
		intent.setAction("lex.islamicmusic.biz.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("lex.islamicmusic.biz.extra.FILE", file);
		sendBroadcast(intent);
	}

	final void broadcastDownloading(String fromUri, String toPath) {
		Intent intent = new Intent();
		intent.setAction("lex.islamicmusic.biz.AudioCache.broadcast.DOWNLOADING");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("lex.islamicmusic.biz.extra.FROM_URI", fromUri);
		intent.putExtra("lex.islamicmusic.biz.extra.TO_PATH", toPath);
		sendBroadcast(intent);
	}
	
	/**
	 * The status is sent as its enum name, so a receiver must use CacheStatus.valueOf to turn it
	 * back.
	 */
	final void broadcastStatusChange(String fromUri, CacheStatus status) {
		Intent intent = new Intent();
		intent.setAction("lex.islamicmusic.biz.AudioCache.broadcast.STATUS_CHANGE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("lex.islamicmusic.biz.extra.STATUS", status.name());
		intent.putExtra("lex.islamicmusic.biz.extra.FILE", fromUri);
		sendBroadcast(intent);
	}


	@Override
	public boolean hasItem(String fromUri) {
		return (cache != null) ? cache.hasItem(fromUri) : false;
	}


	final void broadcastDeleted(String fromUri, String toPath) {
		Intent intent = new Intent();
		intent.setAction("lex.islamicmusic.biz.AudioCache.broadcast.DELETED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("lex.islamicmusic.biz.extra.FROM_URI", fromUri);
		intent.putExtra("lex.islamicmusic.biz.extra.TO_PATH", toPath);
		sendBroadcast(intent);
	}


	@Override
	public boolean isCached(String fromUri) {
		return (cache != null) ? cache.isCached(fromUri) : false;
	}


	@Override
	public CacheStatus getStatus(String fromUri) {
		return (cache != null) ? cache.getStatus(fromUri) : CacheStatus.NONE;
	}


	@Override
	public String getFilePath(String fromUri) {
		return (cache != null) ? cache.getFilePath(fromUri) : "";
	}


	@Override
	public String getFileName(String fromUri) {
		return (cache != null) ? cache.getFileName(fromUri) : "";
	}

	@Override
	public String getTempPath(String fromUri) {
		return (cache != null) ? cache.getTempPath(fromUri) : "";
	}
	
	final void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction("lex.islamicmusic.biz.AudioCache.broadcast.SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("lex.islamicmusic.biz.extra.FILENAME", filename);
		sendBroadcast(intent);
	}
	
	final void broadcastLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction("lex.islamicmusic.biz.AudioCache.broadcast.LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("lex.islamicmusic.biz.extra.FILENAME", filename);
		sendBroadcast(intent);
	}
	
	final void broadcastCancelled(String filename) {
		Intent intent = new Intent();
		intent.setAction("lex.islamicmusic.biz.AudioCache.broadcast.CANCELLED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("lex.islamicmusic.biz.extra.FILENAME", filename);
		sendBroadcast(intent);
	}
	
	/**
	 * Each bind gets its own AudioCacheBinder wrapping this service.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return new AudioCacheBinder(this);
	}

	/**
	 * Returning true asks Android to call onRebind, not onBind, when clients bind again later.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		return true;
	}

	@Override
	public void onCreate() {
		// Covers a null cache, for example after onDestroy, and the shared EMPTY placeholder.
		// Status changes must not be written into EMPTY.
		if (cache == null || cache == AudioCacheMap.EMPTY)
			cache = new AudioCacheMap();
		
		// Installs the listener that forwards cache events back through this service.
		cache.setListener(new CacheServiceListener(this));
		
		/* File downloader receiver */
		if (downloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("lex.islamicmusic.biz.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("lex.islamicmusic.biz.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("lex.islamicmusic.biz.FileDownloader.broadcast.CANCELLED");
			filter.addAction("lex.islamicmusic.biz.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			downloaderReceiver = new FileDownloaderReceiver(this);
			registerAppReceiver(downloaderReceiver, filter);
		}
		
		/* File saver receiver */
		if (saverReceiver == null) {
			IntentFilter filter = new IntentFilter("lex.islamicmusic.biz.AudioCacheSaver.broadcast.SAVED");
			filter.addAction("lex.islamicmusic.biz.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("lex.islamicmusic.biz.AudioCacheSaver.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			saverReceiver = new AudioCacheSaverReceiver(this);
			registerAppReceiver(saverReceiver, filter);
			
			// A freshly registered receiver cannot match older saver broadcasts, so the
			// save-tracking state is reset together with it.
			isSaving = false;
			savingFileName = "";
		}
		
		/* File loader receiver */
		if (loaderReceiver == null) {
			IntentFilter filter = new IntentFilter("lex.islamicmusic.biz.AudioCacheLoader.broadcast.LOADED");
			filter.addAction("lex.islamicmusic.biz.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction("lex.islamicmusic.biz.AudioCacheLoader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			loaderReceiver = new AudioCacheLoaderReceiver(this);
			registerAppReceiver(loaderReceiver, filter);
			
			isLoading = false;
			loadingFileName = "";
		}
	}

	@Override
	public void onDestroy() {
		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}

		if (saverReceiver != null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			isSaving = false;
			savingFileName = "";
		}
		
		if (loaderReceiver != null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			isLoading = false;
			loadingFileName = "";
		}
		
		// Receivers are unregistered and savingFileName reset first, so the guard in startSaving
		// passes. The save must start before cache is set to null below, because startSaving packs
		// the cache into its intent.
		if (loadedFileName != null && loadedFileName.length() > 0) {
			// Save the cache
			startSaving(loadedFileName);
		}

		// The listener is detached so the cache no longer calls back into a destroyed service.
		if (cache != null) {
			cache.setListener(null);
		}
		
		cache = null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// getAction() is called without a null check, so each start intent must carry one of the
		// actions below. START and SET_ITEM are accepted but do nothing.
		final String action = intent.getAction();
		
		if (action.equals("lex.islamicmusic.biz.AudioCache.action.START")) {
			/* Cache service has started */
			
		} else if (action.equals("lex.islamicmusic.biz.AudioCache.action.SAVE_CACHE")) {
			/* Save cache */
			
			String filename = intent.getStringExtra("lex.islamicmusic.biz.extra.FILENAME");
			
			// A missing or empty FILENAME falls back to the default cache file name; LOAD_CACHE
			// below does the same.
			if (filename == null || filename.length() == 0) {
				filename = "lex.islamicmusic.biz_cache.dat";
			}
			
			startSaving(filename);
			
		} else if (action.equals("lex.islamicmusic.biz.AudioCache.action.LOAD_CACHE")) {
			/* Load cache */
			
			String filename = intent.getStringExtra("lex.islamicmusic.biz.extra.FILENAME");
			
			if (filename == null || filename.length() == 0) {
				filename = "lex.islamicmusic.biz_cache.dat";
			}
			
			startLoading(filename);
			
		} else if (action.equals("lex.islamicmusic.biz.AudioCache.action.SET_ITEM")) {
			
		} else if (action.equals("lex.islamicmusic.biz.AudioCache.action.DOWNLOAD")) {
			
			String fromUri = intent.getStringExtra("lex.islamicmusic.biz.extra.FROM_URI");
			boolean overwrite = intent.getBooleanExtra("lex.islamicmusic.biz.extra.OVERWRITE", false);
			boolean autoplay = intent.getBooleanExtra("lex.islamicmusic.biz.extra.AUTOPLAY", false);
			startDownload(fromUri, overwrite, autoplay);
			
		} else if (action.equals("lex.islamicmusic.biz.AudioCache.action.DELETE")) {
		    
			String fromUri = intent.getStringExtra("lex.islamicmusic.biz.extra.FROM_URI");
			deleteCache(fromUri);
		}

		// START_NOT_STICKY: if the process is killed, the service is not recreated until another
		// start command arrives.
		return Service.START_NOT_STICKY;
	}

	/**
	 * Only a DOWNLOADING item leads to a CANCEL intent for FileDownloader. A QUEUED item returns
	 * early, and any other status also results in no action.
	 */
	public void cancelDownload(String fromUri) {
		if (cache == null || fromUri == null || fromUri.length() <= 0)
			return;
		
		CacheStatus status = cache.getStatus(fromUri);
		if (status == CacheStatus.QUEUED)
			return;
		
		if (status == CacheStatus.DOWNLOADING) {
			Intent intent = new Intent("lex.islamicmusic.biz.FileDownloader.action.CANCEL", null, this, FileDownloader.class);
			intent.putExtra("lex.islamicmusic.biz.extra.FROM_URI", fromUri);
			startService(intent);
		}
	}
	
	/**
	 * Returns false for an empty URI, no network, or a URI the cache does not hold. It returns
	 * true otherwise, even when the stored path is empty and nothing happens.
	 */
	public boolean deleteCache(String fromUri) {
	    if (cache == null || fromUri == null || fromUri.length() <= 0)
            return false;
	    
	    if (!NetworkUtil.hasConnection())
            /* no connection */
            return false;
	    
	    if (cache.isCached(fromUri)) {

	        final String path = cache.getFilePath(fromUri);

	        if (path != null && path.length() > 0) {

	            // An existing file is checked off the main thread by FileCheckTask, and
	            // CachedFileCallback receives the result.
	            if ((new File(path)).exists()) {

	                /* Check the file in the background */
                    new FileCheckTask(new CachedFileCallback(
                            this, fromUri, path)).execute(new String[] {path});
	            
                } else {
                    // The file is already gone, so the entry is marked absent but READY, which
                    // allows a later startDownload.
                    cache.setPresent(fromUri, false);
                    cache.setStatus(fromUri, CacheStatus.READY);
	            }
	        }
	        
	    } else {
            return false;
        }
	    
		return true;
	}
	
	/**
	 * Ignores an empty name, a null cache, or the same file already loading. Otherwise it records
	 * the name and starts AudioCacheLoader.
	 */
	final void startLoading(String filename) {
		if (filename == null || filename.length() <= 0 || cache == null ||
				filename.equals(loadingFileName)) {
			return;
		}

		Intent intent = new Intent(this, AudioCacheLoader.class);
		intent.putExtra("lex.islamicmusic.biz.extra.FILENAME", filename);
		
		isLoading = true;
		loadingFileName = filename;
		
		startService(intent);
		
		// Loading the pending file directly consumes the request, so the saver receiver will not
		// start the same load again.
		if (filename.equals(pendingFileName)) {
			pendingFileName = "";
		}
	}
	
	/**
	 * Example: with a.dat loaded, requestLoad("b.dat") sets pendingFileName to b.dat and saves
	 * a.dat. When the saver reports a.dat as SAVED, CANCELLED or ERROR, b.dat is loaded.
	 * requestLoad("a.dat") only clears the pending name.
	 */
	public void requestLoad(String filename) {
		if (filename == null || filename.length() <= 0) {
			return;
		}
		
		if (loadedFileName == null || loadedFileName.length() == 0) {
			/* No cache loaded yet */
			startLoading(filename);
			
		} else if (!filename.equals(loadedFileName)) {
			/* The given filename is not equal to loaded
			 * We have to first save
			 */
			pendingFileName = filename;
			// The loaded file is saved before it is replaced, so that its changes are written to
			// its own file.
			startSaving(loadedFileName);
			
		} else {
			/* The given filename is equal to loaded
			 * so it can be set
			 */
			pendingFileName = "";
		}
	}

	/**
	 * Converts FileDownloader broadcasts into cache status changes and AudioCache broadcasts. It
	 * is registered only while the service holds a cache, because onDestroy unregisters it before
	 * cache is set to null.
	 */
	public static class FileDownloaderReceiver extends BroadcastReceiver {
		final AudioCacheService service;
	
		public FileDownloaderReceiver(AudioCacheService service) {
			super();
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
		
			if ("lex.islamicmusic.biz.FileDownloader.broadcast.DOWNLOADING".equals(action)) {

				final String fromUri = intent.getStringExtra("lex.islamicmusic.biz.extra.FROM_URI");

				// Broadcasts for URIs the cache does not hold are dropped, for example after
				// another cache file has been loaded.
				if (fromUri != null && fromUri.length() > 0 && service.cache.hasItem(fromUri)) {

					final String toPath = intent.getStringExtra("lex.islamicmusic.biz.extra.TO_PATH");
				
					service.cache.setStatus(fromUri, CacheStatus.DOWNLOADING);
					service.broadcastDownloading(fromUri, toPath);
				}
			}
		
			// This chain is separate from the DOWNLOADING check above, but each action string
			// matches only one branch.
			if ("lex.islamicmusic.biz.FileDownloader.broadcast.DOWNLOADED".equals(action)) {

				final String fromUri = intent.getStringExtra("lex.islamicmusic.biz.extra.FROM_URI");

				if (fromUri != null && fromUri.length() > 0 && service.cache.hasItem(fromUri)) {
				
					final String toPath = intent.getStringExtra("lex.islamicmusic.biz.extra.TO_PATH");
				
					service.cache.setPresent(fromUri, true);
					service.cache.setStatus(fromUri, CacheStatus.DOWNLOADED);
				
					boolean autoplay = intent.getBooleanExtra("lex.islamicmusic.biz.extra.AUTOPLAY", false);
					service.broadcastDownloaded(fromUri, toPath, autoplay);
				
				}
			
			} else if ("lex.islamicmusic.biz.FileDownloader.broadcast.CANCELLED".equals(action)) {
		
				final String fromUri = intent.getStringExtra("lex.islamicmusic.biz.extra.FROM_URI");
			
				if (fromUri != null && fromUri.length() > 0 && service.cache.hasItem(fromUri)) {
			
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

	/**
	 * Clears the save state on SAVED, CANCELLED or ERROR alike, and in every case then starts any
	 * pending load.
	 */
	public static class AudioCacheSaverReceiver extends BroadcastReceiver {
	
		final AudioCacheService service;
	
		public AudioCacheSaverReceiver(AudioCacheService service) {
			super();
			this.service = service;
		}
	
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
		
			if ("lex.islamicmusic.biz.AudioCacheSaver.broadcast.SAVED".equals(action)) {
			
				final String filename = intent.getStringExtra("lex.islamicmusic.biz.extra.FILENAME");
				// A FILENAME that differs from savingFileName belongs to an older save and is
				// ignored; the CANCELLED and ERROR branches use the same rule.
				if (filename != null && filename.equals(service.savingFileName)) {
					service.broadcastSaved(filename);
				
					service.isSaving = false;
					service.savingFileName = "";
				
					// This pending load is the second half of the save-then-load switch started in
					// requestLoad.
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
					// The generic error broadcast has an empty FILE extra, so listeners cannot
					// tell which cache file failed to save.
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

	/**
	 * Installs a freshly loaded cache or reports a failed load. On CANCELLED or ERROR,
	 * loadedFileName and the current cache are left as they were.
	 */
	public static class AudioCacheLoaderReceiver extends BroadcastReceiver {
		final AudioCacheService service;
	
		public AudioCacheLoaderReceiver(AudioCacheService service) {
			super();
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
		
			if ("lex.islamicmusic.biz.AudioCacheLoader.broadcast.LOADED".equals(action)) {
				final String filename = intent.getStringExtra("lex.islamicmusic.biz.extra.FILENAME");
				// A FILENAME that differs from loadingFileName belongs to an older load and is
				// ignored.
				if (filename != null && filename.equals(service.loadingFileName)) {
					service.loadedFileName = filename;
					// The whole cache object is swapped for the one parceled by the loader, so
					// entries held in memory before the load are discarded.
					service.cache = (AudioCacheMap)intent.getParcelableExtra("lex.islamicmusic.biz.extra.AUDIO_CACHE");
				
					if (filename.equals(service.pendingFileName)) {
						service.pendingFileName = "";
					}
				
					// The new cache gets its own listener, built on this receiver, because the
					// listener set in onCreate was attached to the cache object that was replaced.
					service.cache.setListener(new LoadedCacheListener(this));
				
					service.broadcastLoaded(filename);
				
					service.isLoading = false;
					service.loadingFileName = "";
				}
		
			} else if ("lex.islamicmusic.biz.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
			
				final String filename = intent.getStringExtra("lex.islamicmusic.biz.extra.FILENAME");
				// A cancelled load leaves the previous cache and loadedFileName in place, and only
				// the loading state is cleared.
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
}
