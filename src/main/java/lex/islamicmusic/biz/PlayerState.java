package lex.islamicmusic.biz;

/**
 * States of AudioService. The names travel as the STATE extra of STATE_CHANGED.
 */
public enum PlayerState {
	Stopped, Preparing, Playing, Paused
}
