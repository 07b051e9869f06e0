/*
 * Runs when the backup alarm broadcast arrives. It reads the repeat interval in days from the
 * intent and starts a local backup. When the backup reports success or failure, it posts a
 * notification with the outcome and sets the alarm again for the same interval. The interval is
 * also passed to Utils_.saveAlarmData at the end of every receive. Notification ids come from the
 * counter in MyAlarm, which is incremented after each post.
 */
package kava.mymedia.notify;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import kava.mymedia.R;
import kava.mymedia.SettingsActivity_;
import kava.mymedia.UpdateInfoCallback;
import kava.mymedia.Utils_;
import kava.mymedia.adapter.NotesDbAdapter;

public class Receiver extends BroadcastReceiver {
    private int days;//интервал повторного резервного копирования в днях

    @Override
    public void onReceive(final Context context, final Intent intent) {      //основной метод для оповещения
        // A missing "interval" extra gives 0 days.
        days = intent.getIntExtra("interval", 0);

        SettingsActivity_ settingsActivity_ = new SettingsActivity_();
        NotesDbAdapter dbHelper=new NotesDbAdapter(context);
        dbHelper.open();

        // Exceptions thrown by localBackup are only printed. The interval is still saved below,
        // but unless a callback already ran, no notification is posted and the alarm is not set
        // again from this receive.
        try {
            settingsActivity_.localBackup(context, new UpdateInfoCallback() {
                @Override
                public void onSuccess() {
                    days = intent.getIntExtra("interval", 0);

                    showNotification(context, intent, "Backup complete!");
                }
                @Override
                public void onFailed() {
                    days = intent.getIntExtra("interval", 0);
                    showNotification(context, intent, "Backup error!");
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
        Utils_.getInstance_(context).saveAlarmData(days,context);
    }

    private void showNotification(final Context context, final Intent intent, String message) {         //метод создающий уведомление
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Resources res = context.getResources();
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.ic_launcher));
        builder.setContentTitle("MyMedia");
        builder.setContentText(message);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        // The pattern alternates wait and vibrate durations in milliseconds, starting with a wait:
        // 500 ms off, then on, off, on and off, each 500 ms.
        builder.setVibrate(new long[] { 500, 500, 500, 500, 500});
        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The counter is read before it is incremented, so each notification in this process gets
        // its own id and does not replace the previous one.
        manager.notify(MyAlarm.getNotificationCount(), builder.build());

        MyAlarm.incrementCount();
        AlarmManager alarmManager=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_CANCEL_CURRENT cancels any earlier pending intent with request code 0 and a
        // matching intent before the new one is made, so only one such alarm stays scheduled.
        PendingIntent pendingIntent= PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // The 1000L keeps the product in long arithmetic. For example, 7 days gives 604,800,000
        // ms, while 30 days gives 2,592,000,000 ms, which would overflow an int. With days at 0,
        // the alarm is set for the current time.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000L * 60 * 60 * 24 * days, pendingIntent);
    }
}
