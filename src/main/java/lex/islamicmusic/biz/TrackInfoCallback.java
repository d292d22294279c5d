package lex.islamicmusic.biz;

/**
 * Shows a loader's result: the fields go to the activity, the progress dialog (3) closes and the
 * track info dialog (2) opens. The item's own description wins over one the loader found.
 */
public class TrackInfoCallback {
	final Audio46029 activity;
	final AudioItem item;

	public TrackInfoCallback(Audio46029 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	void onTrackInfo(String[] info) {
		String description = item.getDescription();

		activity.trackInfoTitle = info[TrackInfoLoader.TITLE];
		activity.trackInfoAlbum = info[TrackInfoLoader.ALBUM];
		activity.trackInfoArtist = info[TrackInfoLoader.ARTIST];
		activity.trackInfoYear = info[TrackInfoLoader.YEAR];
		activity.trackInfoShoutcast = info[TrackInfoLoader.SHOUTCAST];
		activity.trackInfoDescription = ((description != null) && (description.length() > 0))
			? description : info[TrackInfoLoader.DESCRIPTION];

		Audio46029.clearTrackInfoLoader(activity);
		Audio46029.clearTrackInfoItem(activity);
		activity.dismissDialog(3);
		activity.removeDialog(3);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}

	void onError() {
		new TrackInfoErrorRunnable(activity, item).run();
	}
}
