package lex.islamicmusic.biz;

/**
 * Stand-in for the analytics hook of the about dialog; the analytics service is not part of this
 * build, so it does nothing.
 */
public class AboutDialogAnalytics {
	public static void track() {
	}
}
