/*
 * Receives a broadcast and only calls the activity's static cache check, then discards its result,
 * which is always false.
 */
package lex.islamicmusic.biz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio46029$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio46029 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Audio46029.shouldCheckCache();
    }

}
