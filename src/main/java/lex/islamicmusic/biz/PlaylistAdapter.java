package lex.islamicmusic.biz;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * A row per playlist item: its title (its name when it has none), a mark on the current row that
 * tells whether it plays, and a mark on rows whose file is in the audio cache.
 */
public class PlaylistAdapter extends BaseAdapter {
	private final Audio46029 activity;
	private Playlist playlist;

	public PlaylistAdapter(Audio46029 activity, Playlist playlist) {
		this.activity = activity;
		this.playlist = playlist;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	@Override public int getCount() {
		return (playlist != null) ? playlist.size() : 0;
	}

	@Override public AudioItem getItem(int position) {
		return (playlist != null) ? playlist.getItem(position) : null;
	}

	@Override public long getItemId(int position) {
		return position;
	}

	@Override public View getView(int position, View convertView, ViewGroup parent) {
		View row = (convertView != null) ? convertView : activity.getLayoutInflater().inflate(R.layout.audio_list_row, parent, false);
		AudioItem item = getItem(position);
		String title = item.getTitle();
		TextView mark = (TextView)row.findViewById(R.id.row_mark);

		((TextView)row.findViewById(R.id.row_title)).setText(((title != null) && (title.length() > 0)) ? title : item.getName());

		if (playlist.isCurrentIndex(position)) {
			boolean playing = activity.isPlayingPlaylist() && activity.audioService.isPlaying();

			mark.setText(playing ? R.string.row_playing : R.string.row_current);
			mark.setVisibility(View.VISIBLE);
		} else {
			mark.setVisibility(View.GONE);
		}

		row.findViewById(R.id.row_cached).setVisibility(Audio46029.isCached(activity, item.getName()) ? View.VISIBLE : View.GONE);

		return row;
	}
}
