/*
 * Play orders: the list's own order, or a drawn shuffle.
 */
package lex.islamicmusic.biz;

public enum PlaylistMode {
	SEQUENTIAL, SHUFFLE
}
