package lex.islamicmusic.biz;

/**
 * The callback of a live stream's loader; it shows the result and errors as TrackInfoCallback does.
 */
public class TrackInfoErrorCallback extends TrackInfoCallback {
	public TrackInfoErrorCallback(Audio46029 activity, AudioItem item) {
		super(activity, item);
	}
}
