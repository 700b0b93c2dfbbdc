/*
 * Schedules, cancels and looks up wake-up reminders for TV programs through AlarmManager. Each
 * alarm is a broadcast PendingIntent to AlarmReceiver, keyed by the program id as request code
 * plus a fixed action. All three methods rebuild that same intent to find it; extras play no part
 * in the match.
 */
package com.nornelix.tvpartner.common.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.nornelix.tvpartner.module.guide.entry.Program;

import java.util.Calendar;

/**
 * 闹钟管理类
 *
 */
public final class AlarmSet {

    /**
     * Created lazily in getInstance, whose lock keeps concurrent first calls to a single instance.
     */
    private static AlarmSet msInstance;

    private AlarmSet() {
    }

    public static synchronized AlarmSet getInstance() {
        if (msInstance == null) {
            msInstance = new AlarmSet();
        }
        return msInstance;
    }

    public boolean addAlarm(final Context tContext, final Program program) {
        boolean result = false;
        // Returns false without scheduling unless the program and its station, episode, serial and
        // serial type are all set.
        if (program != null && program.station != null && program.episode != null && program.episode.serial != null
                && program.episode.serial.serialtype != null) {
            // The alarm fires five minutes before begintime, so a 20:00 start rings at 19:55, and
            // RTC_WAKEUP wakes the device for it.
            Calendar cal = Calendar.getInstance();
            cal.setTime(program.begintime);
            AlarmManager manager = (AlarmManager)tContext.getSystemService(Context.ALARM_SERVICE);
            // 创建一个闹钟对象
            Intent intent = new Intent(tContext, AlarmReceiver.class);
            intent.setAction("cn.nornelix.tvpartner.action.TV_PROGRAM_ALARM");
            intent.putExtra("program", program);
            // Update current replaces the stored program extra when the same program is added
            // again.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(tContext, program.id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // 提前5分钟提醒
            cal.add(Calendar.MINUTE, -5);
            // 向AlarmManager中添加闹钟对象
            manager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
            result = true;
        }
        return result;
    }

    public void removeAlarm(final Context tContext, final Program program) {
        AlarmManager manager = (AlarmManager)tContext.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(tContext, AlarmReceiver.class);
        intent.setAction("cn.nornelix.tvpartner.action.TV_PROGRAM_ALARM");
        intent.putExtra("program", program);
        // FLAG_NO_CREATE returns null instead of creating an intent when no alarm is pending; a
        // found one is cancelled and also removed from AlarmManager.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(tContext, program.id, intent,
                PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            pendingIntent.cancel();
            manager.cancel(pendingIntent);
        }
    }

    /**
     * Reports a reminder as pending while a matching PendingIntent exists; program must be
     * non-null here and in removeAlarm because its id is read.
     */
    public boolean hasAlarm(final Context tContext, final Program program) {
        AlarmManager manager = (AlarmManager)tContext.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(tContext, AlarmReceiver.class);
        intent.setAction("cn.nornelix.tvpartner.action.TV_PROGRAM_ALARM");
        intent.putExtra("program", program);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(tContext, program.id, intent,
                PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent == null) {
            return false;
        }
        return true;
    }

}
