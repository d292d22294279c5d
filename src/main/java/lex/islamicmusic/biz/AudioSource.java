package lex.islamicmusic.biz;

/**
 * Where an AudioItem's sound comes from: a file in the playlist's asset folder, a remote file, or a
 * live stream. The names are the values of the Audio46029_track_types array.
 */
public enum AudioSource {
	ASSET, REMOTE, LIVE;

	public boolean isLive() {
		return this == LIVE;
	}
}
