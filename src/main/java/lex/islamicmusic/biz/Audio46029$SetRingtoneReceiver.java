/*
 * Receives the ringtone service's set and error broadcasts, which onStart registers it for, and
 * takes no action on them.
 */
package lex.islamicmusic.biz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio46029$SetRingtoneReceiver extends BroadcastReceiver
{
    final Audio46029 activity;

    public Audio46029$SetRingtoneReceiver(Audio46029 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}
