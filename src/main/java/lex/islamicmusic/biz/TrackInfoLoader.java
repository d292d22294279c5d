package lex.islamicmusic.biz;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * Gets a track's info in the background and hands it to its callback: the fields at TITLE, ALBUM,
 * ARTIST, YEAR, SHOUTCAST and DESCRIPTION, each null when unknown. A null result is an error. A
 * cancelled loader reports nothing.
 */
public abstract class TrackInfoLoader<Params> extends BackgroundTask<Params, String[]> {
	static final int TITLE = 0;
	static final int ALBUM = 1;
	static final int ARTIST = 2;
	static final int YEAR = 3;
	static final int SHOUTCAST = 4;
	static final int DESCRIPTION = 5;

	/**
	 * ID3v2 text frames at the index of their field; TYER (v2.3) and TDRC (v2.4) both hold the year.
	 */
	private static final List<String> FRAMES = Arrays.asList("TIT2", "TALB", "TPE1", "TYER", "TDRC");

	private final TrackInfoCallback callback;

	TrackInfoLoader(TrackInfoCallback callback) {
		this.callback = callback;
	}

	@Override protected void onPostExecute(String[] info) {
		if (info != null) {
			callback.onTrackInfo(info);
		} else {
			callback.onError();
		}
	}

	/**
	 * Reads the title, album, artist and year from the ID3v2 tag at the start of an audio file.
	 * A file without a tag gives empty fields.
	 */
	static String[] readTags(InputStream in) throws IOException {
		String[] info = new String[6];
		DataInputStream data = new DataInputStream(in);
		byte[] header = new byte[10];

		data.readFully(header);

		if ((header[0] != 'I') || (header[1] != 'D') || (header[2] != '3')) {
			return info;
		}

		int version = header[3];
		byte[] tag = new byte[syncSafe(header, 6)];

		data.readFully(tag);

		for (int pos = 0; (pos + 10) <= tag.length; ) {
			String id = new String(tag, pos, 4, StandardCharsets.ISO_8859_1);
			int size = (version >= 4) ? syncSafe(tag, pos + 4)
				: (((tag[pos + 4] & 0xff) << 24) | ((tag[pos + 5] & 0xff) << 16) | ((tag[pos + 6] & 0xff) << 8) | (tag[pos + 7] & 0xff));

			// Padding, or a frame that runs past the tag, ends the frames.
			if ((id.charAt(0) == 0) || (size <= 0) || ((pos + 10 + size) > tag.length)) {
				break;
			}

			int field = FRAMES.indexOf(id);

			if (field != -1) {
				info[Math.min(field, YEAR)] = text(tag, pos + 10, size);
			}

			pos += 10 + size;
		}

		return info;
	}

	private static int syncSafe(byte[] bytes, int offset) {
		return ((bytes[offset] & 0x7f) << 21) | ((bytes[offset + 1] & 0x7f) << 14) | ((bytes[offset + 2] & 0x7f) << 7)
			| (bytes[offset + 3] & 0x7f);
	}

	/**
	 * A text frame's body: an encoding byte, then the text, maybe ended by zeros.
	 */
	private static String text(byte[] bytes, int offset, int length) {
		Charset[] charsets = { StandardCharsets.ISO_8859_1, StandardCharsets.UTF_16, StandardCharsets.UTF_16BE,
			StandardCharsets.UTF_8 };
		int encoding = bytes[offset];
		Charset charset = ((encoding >= 0) && (encoding < charsets.length)) ? charsets[encoding] : StandardCharsets.ISO_8859_1;

		return new String(bytes, offset + 1, length - 1, charset).replaceAll("\u0000+$", "");
	}
}
