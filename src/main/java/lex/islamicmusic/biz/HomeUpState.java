package lex.islamicmusic.biz;

/**
 * Whether the action bar's home button navigates up, decided once per process.
 */
public class HomeUpState {
	boolean computed;
	boolean useHomeAsUp;
}
