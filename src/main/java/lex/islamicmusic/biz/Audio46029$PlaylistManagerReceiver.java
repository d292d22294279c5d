/*
 * Applies the playlist manager's results to the activity. A loaded or expanded playlist is taken
 * from the manager's static slot and given the stored repeat and shuffle modes. It is then merged
 * with the service's playback position, shown in the list and, when the service was on the
 * previous playlist, handed back to the service. A failed load falls back to an expansion, and
 * both an expansion result and an expansion error hide the refresh spinner.
 */
package lex.islamicmusic.biz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio46029$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Audio46029 activity;

    public Audio46029$PlaylistManagerReceiver(Audio46029 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        if ("lex.islamicmusic.biz.Audio46029.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Computed before activity.playlist is replaced, so it compares the service's playlist
            // with the previous list. A service with no playlist also counts as current, and a
            // missing service never does.
            final boolean isCurrent = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            // Modes are read from preferences, so any choice made while the manager was working
            // carries over to the new playlist.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist playlist = Audio46029_PlaylistManager.getLoadedPlaylist();

            // An empty slot leaves the activity's list and the service untouched.
            if ((playlist != null))
            {
                activity.playlist = playlist;
                activity.playlist.setRepeat(repeatMode);
                activity.playlist.setMode(playlistMode);
                Audio46029.syncPlaylist(activity, activity.playlist);
                Audio46029.updateList(activity, activity.getListView());
                Audio46029.refreshIndicators(activity);

                // Only a loaded playlist is saved back here. The expand request asks for its own
                // save through the SAVE_AFTER_EXPANDING extra.
                activity.savePlaylist();

                if (isCurrent)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.resetPlayback();
                }

                Audio46029.shouldUpdateOnPlay();
                activity.updateSeekBar();
                Audio46029.shouldLogPosition();

                // A paused service gets its progress updater restarted, because updateSeekBar only
                // schedules the progress runnable while the service is playing.
                if ((activity.audioService != null) && activity.isPlayingPlaylist() && (activity.audioService.getState() == PlayerState.Paused))
                {
                    Audio46029.startProgressUpdates(activity);
                }

                Audio46029.shouldCheckCache();
            }
        }
        else if ("lex.islamicmusic.biz.Audio46029.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // With no loaded playlist, expandPlaylist starts a rebuild from resources and shows
            // the refresh spinner.
            activity.expandPlaylist();
        }
        else if ("lex.islamicmusic.biz.Audio46029.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            final boolean isCurrent = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist playlist = Audio46029_PlaylistManager.getLoadedPlaylist();

            if ((playlist != null))
            {
                activity.playlist = playlist;
                activity.playlist.setRepeat(repeatMode);
                activity.playlist.setMode(playlistMode);
                Audio46029.syncPlaylist(activity, activity.playlist);
                Audio46029.updateList(activity, activity.getListView());
                Audio46029.refreshIndicators(activity);

                if (isCurrent)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.resetPlayback();
                }

                Audio46029.shouldCheckCache();
            }
            // Runs even when the slot is empty, so the spinner started by expandPlaylist is
            // removed either way.
            activity.hideRefreshProgress();
        }
        else if (!"lex.islamicmusic.biz.Audio46029.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
            && "lex.islamicmusic.biz.Audio46029.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String statusIntentExtra = intent.getStringExtra("lex.islamicmusic.biz.PlaylistManager.extra.STATUS");

            if (statusIntentExtra != null)
            {
                // valueOf throws on a status name that is not a PlaylistStatus constant. Only
                // ERROR_EXPANDING has an effect.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusIntentExtra);

                switch (playlistStatus)
                {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
