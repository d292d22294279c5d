/*
 * Turns the audio service's broadcasts into UI updates on the activity it was built with. Every
 * action is ignored unless isPlayingPlaylist reports that the activity's list is the service's own
 * playlist. State changes drive the play and pause buttons, the seek bar, the title and the
 * progress updater, and then redraw the list. Position broadcasts move the seek bar, now-playing
 * text sets the title, and error broadcasts show their message as the title.
 */
package lex.islamicmusic.biz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio46029$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * Fixed for the receiver's lifetime: onStart creates the receiver with the activity, and
     * onStop unregisters and drops it.
     */
    final Audio46029 activity;

    public Audio46029$AudioServiceReceiver(Audio46029 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        BaseAdapter adapter;
        // Without this check, broadcasts about another playlist would overwrite this screen's
        // controls.
        if (activity.isPlayingPlaylist())
        {
            if ("lex.islamicmusic.biz.broadcast.STATE_CHANGED".equals(action))
            {
                String stateName = intent.getStringExtra("lex.islamicmusic.biz.extra.STATE");

                // valueOf throws if the STATE extra is null or is not the name of a PlayerState
                // constant, so the sender must include a valid name.
                switch (PlayerState.valueOf(stateName))
                {
                    case Stopped:
                        Audio46029.resetSeekBar(activity);
                        Audio46029.showPlaying(activity, false);
                        Audio46029.stopProgressUpdates(activity);
                        // The title is cleared unless it is null or already shows the no-track
                        // string, so a no-track message survives a stop.
                        if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        {
                            activity.setTrackTitle("");
                        }
                        break;

                    // Preparing sets the title, seek bar and current time to the new track's
                    // starting values.
                    case Preparing:
                        if (activity.audioService != null)
                        {
                            activity.setTrackTitle(activity.audioService.getTrackTitle());
                        }
                        Audio46029.showPlaying(activity, true);
                        Audio46029.stopProgressUpdates(activity);

                        if (activity.seekBar != null)
                        {
                            activity.seekBar.setProgress(0);
                        }

                        Audio46029.showCurrentTime(activity, "0:00");
                        break;

                    case Playing:
                        Audio46029.shouldUpdateOnPlay();
                        activity.updateSeekBar();
                        Audio46029.showPlaying(activity, true);
                        Audio46029.stopProgressUpdates(activity);
                        break;

                    // Only Paused starts the progress updater. The other handled states stop it,
                    // and stopping also makes the current-time view visible.
                    case Paused:
                        Audio46029.showPlaying(activity, false);
                        Audio46029.startProgressUpdates(activity);
                        break;

                    default:
                        break;
                }

                // The list is redrawn after every parsed state, including states that no case
                // handles.
                adapter = (BaseAdapter) activity.getListAdapter();

                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("lex.islamicmusic.biz.broadcast.POSITION_CHANGED".equals(action))
            {
                if (activity.seekBar != null)
                {
                    // A missing extra is read as position 0.
                    int position = intent.getIntExtra("lex.islamicmusic.biz.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    Audio46029.showCurrentTime(activity, Audio46029.formatTime(position));
                }
                else
                {
                    Audio46029.shouldLogPosition();
                }
            }

            else if ("lex.islamicmusic.biz.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                Audio46029.shouldShowNowPlaying();

                String text = intent.getStringExtra("lex.islamicmusic.biz.extra.NOW_PLAYING_TEXT");

                // Worked case: non-empty text arrives while the service is Stopped and the title
                // shows something other than the no-track string, so the title is cleared instead.
                // Null or empty text shows the no-track string.
                if ((text != null) && (text.length() != 0))
                {
                    if ((activity.audioService != null) && (activity.audioService.getState() == PlayerState.Stopped) && (activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track)))
                    {
                        text = "";
                    }
                }
                else
                {
                    text = activity.getString(R.string.no_track);
                }

                activity.setTrackTitle(text);
            }
            else if (!"lex.islamicmusic.biz.broadcast.TRACK_CHANGED".equals(action)
                && "lex.islamicmusic.biz.broadcast.ERROR".equals(action))
            {
                String message = intent.getStringExtra("lex.islamicmusic.biz.extra.ERROR_MESSAGE");
                if (message != null)
                {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
