/*
 * At the end: stop, play the track again, or loop all tracks.
 */
package lex.islamicmusic.biz;

public enum RepeatMode {
	OFF, ONE_TRACK, ALL_TRACKS
}
