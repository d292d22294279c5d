package lex.islamicmusic.biz;

/**
 * The type of Audio46029's playlistTask field. No playlist work runs as a task in this build:
 * Audio46029_PlaylistManager does it.
 */
public abstract class PlaylistTask extends BackgroundTask<Void, Playlist> {
}
