/*
 * Where a playlist comes from, stored by name in its JSON.
 */
package lex.islamicmusic.biz;

public enum PlaylistSource {
	AUTOMATIC
}
