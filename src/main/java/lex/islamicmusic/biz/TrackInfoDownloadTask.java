package lex.islamicmusic.biz;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the tags of a remote file, fetching only the start of it that holds them.
 */
public class TrackInfoDownloadTask extends TrackInfoLoader<String> {
	public TrackInfoDownloadTask(TrackInfoCallback callback) {
		super(callback);
	}

	@Override protected String[] doInBackground(String... urls) {
		HttpURLConnection connection = null;

		try {
			connection = (HttpURLConnection)new URL(urls[0]).openConnection();

			try (InputStream in = connection.getInputStream()) {
				return readTags(in);
			}
		} catch (IOException e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
