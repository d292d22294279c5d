package lex.islamicmusic.biz;

/**
 * What Audio46029_PlaylistManager last did, as getStatus reports it and the STATUS extra carries it.
 */
public enum PlaylistStatus {
	NONE, LOADING, LOADED, NOT_LOADED, EXPANDING, EXPANDED, SAVING, SAVED, ERROR_EXPANDING, ERROR_SAVING
}
