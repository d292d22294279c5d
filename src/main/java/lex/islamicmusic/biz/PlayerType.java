/*
 * Player kinds stored by name in the PLAYER_TYPE preference.
 */
package lex.islamicmusic.biz;

public enum PlayerType {
	STREAM
}
