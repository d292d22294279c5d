package lex.islamicmusic.biz;

/**
 * Why the playlist moves on: the user asked for the next track, or the playing track finished.
 */
public enum TrackAdvance {
	MANUAL, FINISHED
}
