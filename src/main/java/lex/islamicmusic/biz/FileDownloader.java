package lex.islamicmusic.biz;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads a URI to a file on a background thread and reports DOWNLOADING, then DOWNLOADED,
 * CANCELLED or ERROR as broadcasts. The CANCEL action stops a running download of a URI. The
 * service stops itself once no download runs.
 */
public class FileDownloader extends Service {
	private static final String EXTRA = "lex.islamicmusic.biz.extra.";
	private static final String BROADCAST = "lex.islamicmusic.biz.FileDownloader.broadcast.";

	private final Set<String> cancelled = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
	private final Handler handler = new Handler(Looper.getMainLooper());

	/** The number of running downloads; only touched on the main thread. */
	private int running;

	@Override public int onStartCommand(Intent intent, int flags, int startId) {
		final String fromUri = intent.getStringExtra(EXTRA + "FROM_URI");

		if ("lex.islamicmusic.biz.FileDownloader.action.CANCEL".equals(intent.getAction())) {
			if (fromUri != null) {
				cancelled.add(fromUri);
			}
			if (running == 0) {
				stopSelf(startId);
			}
			return START_NOT_STICKY;
		}

		final String toPath = intent.getStringExtra(EXTRA + "TO_PATH");
		final String accept = intent.getStringExtra(EXTRA + "ACCEPT_HEADER");
		final boolean autoplay = intent.getBooleanExtra(EXTRA + "AUTOPLAY", false);
		final List<String> unacceptable = intent.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");

		// A cancel that arrived while no download of this URI ran must not stop the new one.
		cancelled.remove(fromUri);
		running++;

		new Thread(new Runnable() {
			@Override public void run() {
				try {
					download(fromUri, toPath, accept, autoplay, unacceptable);
				} finally {
					cancelled.remove(fromUri);
					handler.post(new Runnable() {
						@Override public void run() {
							running--;
							if (running == 0) {
								stopSelf();
							}
						}
					});
				}
			}
		}).start();

		return START_NOT_STICKY;
	}

	/**
	 * Copies the body of fromUri to toPath and broadcasts the outcome. A partial file is deleted
	 * on cancel or error. Runtime failures, such as a URI that is not http, count as errors.
	 */
	private void download(String fromUri, String toPath, String accept, boolean autoplay, List<String> unacceptable) {
		File file = new File(toPath);
		boolean written = false;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection)new URL(fromUri).openConnection();
			connection.setRequestMethod("GET");
			if (accept != null) {
				connection.setRequestProperty("Accept", accept);
			}

			int code = connection.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code);
			}

			String type = mediaType(connection.getContentType());
			if (type != null && unacceptable != null) {
				for (String mime : unacceptable) {
					if (mime != null && mime.trim().equalsIgnoreCase(type)) {
						throw new IOException("Unacceptable content type: " + type);
					}
				}
			}

			Intent downloading = broadcast("DOWNLOADING", fromUri);
			downloading.putExtra(EXTRA + "TO_PATH", toPath);
			sendBroadcast(downloading);

			File parent = file.getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}

			written = true;
			boolean stopped = false;
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					if (cancelled.contains(fromUri)) {
						stopped = true;
						break;
					}
				}
			}

			if (stopped) {
				file.delete();
				Intent result = broadcast("CANCELLED", fromUri);
				result.putExtra(EXTRA + "TO_PATH", toPath);
				sendBroadcast(result);
			} else {
				Intent result = broadcast("DOWNLOADED", fromUri);
				result.putExtra(EXTRA + "TO_PATH", toPath);
				result.putExtra(EXTRA + "AUTOPLAY", autoplay);
				sendBroadcast(result);
			}
		} catch (IOException | RuntimeException e) {
			// Only a file this download wrote is removed, never one it did not touch.
			if (written) {
				file.delete();
			}
			Intent result = broadcast("ERROR", fromUri);
			result.putExtra(EXTRA + "ERROR_MESSAGE", e.getMessage());
			sendBroadcast(result);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * The media type of a Content-Type header, lower case and without parameters; null for none.
	 */
	private static String mediaType(String contentType) {
		if (contentType == null) {
			return null;
		}
		int cut = contentType.indexOf(';');
		String type = (cut >= 0) ? contentType.substring(0, cut) : contentType;
		return type.trim().toLowerCase(Locale.ROOT);
	}

	/**
	 * A package-limited broadcast of the given kind carrying the URI.
	 */
	private Intent broadcast(String kind, String fromUri) {
		Intent intent = new Intent(BROADCAST + kind);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setPackage(getPackageName());
		intent.putExtra(EXTRA + "FROM_URI", fromUri);
		return intent;
	}

	@Override public IBinder onBind(Intent intent) {
		return null;
	}
}
