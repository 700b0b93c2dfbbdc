/*
 * Handles a scheduled program reminder. When the broadcast set up by AlarmSet arrives, it drops
 * the alarm's record. Then, unless the user turned notices off, it posts a notification that opens
 * the program's page.
 */
package com.nornelix.tvpartner.common.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.nornelix.tvpartner.R;
import com.nornelix.tvpartner.module.guide.activity.ProgramActivity;
import com.nornelix.tvpartner.module.guide.entry.Program;

/**
 * 闹钟监听
 *
 */
public class AlarmReceiver extends BroadcastReceiver {

    /* (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(final Context tContext, final Intent intent) {
        // Only the reminder action is handled; it must match the action string AlarmSet puts on
        // its intents.
        if (intent.getAction().equals("cn.nornelix.tvpartner.action.TV_PROGRAM_ALARM")) {
            final Program program = (Program)intent.getSerializableExtra("program");
            // Removing first means hasAlarm reports false once the reminder has fired, even when
            // notices are off.
            AlarmSet.getInstance().removeAlarm(tContext, program);
            final SharedPreferences sharedPreferences = tContext.getSharedPreferences("SET",
                    Context.MODE_PRIVATE);
            // The notice setting counts as on when it was never saved.
            if (sharedPreferences.getBoolean("notice", true)) {
                final NotificationManager manager = (NotificationManager)tContext
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                final String tickerText = tContext.getString(R.string.app_name) + ":" + program.episode.name + "即将播放";
                final Notification notification = new Notification(R.drawable.logo, tickerText,
                        System.currentTimeMillis());
                notification.defaults = Notification.DEFAULT_ALL;
                final Intent updateIntent = new Intent(tContext, ProgramActivity.class);
                updateIntent.putExtra("program", program);
                // Single top reuses a ProgramActivity already on top rather than stacking another.
                updateIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                final PendingIntent pendingIntent = PendingIntent.getActivity(tContext, 0, updateIntent, 0);
                notification.setLatestEventInfo(tContext, tContext.getString(R.string.app_name), program.episode.name
                        + "即将播出", pendingIntent);
                // The fixed id 1 makes each reminder replace the previous one, so only the latest
                // is shown.
                manager.notify(1, notification);
            }
        }

    }

}
