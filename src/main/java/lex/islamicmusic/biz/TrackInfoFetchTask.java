/*
 * Opens the stream with the Icy-MetaData header and takes the station name and description from
 * the response headers. When the server sends a metadata interval, it skips that many audio bytes
 * and reads one metadata block to find StreamTitle. The six-slot result uses TrackInfoLoader's
 * indexes. A non-200 answer or any IOException returns null, which onPostExecute turns into
 * onError.
 */
package lex.islamicmusic.biz;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Asks a live stream for its ICY metadata: the station's name (as the title) and description, and
 * the StreamTitle of the first metadata block (as the shoutcast field).
 */
public class TrackInfoFetchTask extends TrackInfoLoader<String> {
	private static final Pattern STREAM_TITLE = Pattern.compile("StreamTitle='(.*?)';");

	public TrackInfoFetchTask(TrackInfoErrorCallback callback) {
		super(callback);
	}

	@Override protected String[] doInBackground(String... urls) {
		HttpURLConnection connection = null;

		try {
			connection = (HttpURLConnection)new URL(urls[0]).openConnection();
			// Under the ICY protocol a server sends icy-metaint, and metadata blocks inside the
			// audio, only when the request carries this header.
			connection.setRequestProperty("Icy-MetaData", "1");

			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}

			String[] info = new String[6];

			info[TITLE] = connection.getHeaderField("icy-name");
			info[DESCRIPTION] = connection.getHeaderField("icy-description");

			// A missing or unparsable header gives 0, which skips the metadata read and leaves
			// SHOUTCAST null.
			int metaInt = connection.getHeaderFieldInt("icy-metaint", 0);

			if (metaInt > 0) {
				try (DataInputStream in = new DataInputStream(connection.getInputStream())) {
					in.readFully(new byte[metaInt]);

					// The length byte counts 16-byte units: a byte of 2 reads 32 bytes, and 0
					// reads an empty block, so no title is found.
					byte[] metadata = new byte[in.readUnsignedByte() * 16];

					in.readFully(metadata);

					Matcher matcher = STREAM_TITLE.matcher(new String(metadata, StandardCharsets.UTF_8));

					if (matcher.find()) {
						info[SHOUTCAST] = matcher.group(1);
					}
				}
			}

			return info;
		} catch (IOException e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
