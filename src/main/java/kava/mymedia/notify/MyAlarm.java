/*
 * Keeps a process-wide counter, reset to zero when the application starts, that Receiver uses as
 * each notification's id and then increments.
 */
package kava.mymedia.notify;

import android.app.Application;

public class MyAlarm extends Application {
    public static int notificationCount;
    @Override
    public void onCreate() {
        super.onCreate();
        notificationCount = 0;
    }

    public static  void incrementCount() {
    notificationCount++;
    }

    public static int getNotificationCount() {
        return notificationCount;
    }
}
