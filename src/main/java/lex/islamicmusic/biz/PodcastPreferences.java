package lex.islamicmusic.biz;

import android.content.Context;
import android.preference.PreferenceManager;

public class PodcastPreferences {
	/**
	 * The stored PLAYER_TYPE preference, STREAM when none is stored.
	 */
	public static PlayerType getPlayerType(Context context) {
		return PlayerType.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
			.getString("PLAYER_TYPE", PlayerType.STREAM.name()));
	}
}
