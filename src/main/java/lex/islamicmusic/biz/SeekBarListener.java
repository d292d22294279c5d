package lex.islamicmusic.biz;

import android.widget.SeekBar;

/**
 * A drag by the user seeks the service; its POSITION_CHANGED broadcast moves the bar and the time.
 */
public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	private final Audio46029 activity;

	public SeekBarListener(Audio46029 activity) {
		this.activity = activity;
	}

	@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && (activity.audioService != null)) {
			activity.audioService.seekTo(progress);
		}
	}

	@Override public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
