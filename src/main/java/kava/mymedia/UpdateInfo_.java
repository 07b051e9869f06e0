/*
 * Subclass that gives UpdateInfo its threading and its single shared instance. getInstance_ builds
 * the instance once, on the application context, and injects the Utils bean. Each of the three
 * progress methods re-posts the superclass call to the main thread through UiThreadExecutor. Each
 * of the three update methods queues the superclass call on BackgroundExecutor and returns at
 * once, passing anything it throws to the default uncaught-exception handler. Callers learn that
 * an update has finished only through UpdateInfoCallback.
 */
package kava.mymedia;

import android.app.Activity;
import android.content.Context;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UpdateInfo_ extends UpdateInfo {
    /**
     * Always the application context, since the private constructor is called only from
     * getInstance_.
     */
    private Context context_;
    /**
     * Created on the first getInstance_ call and returned on every later one.
     */
    private static UpdateInfo_ instance_;

    private UpdateInfo_(Context context) {
        context_ = context;
    }

    public static UpdateInfo_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new UpdateInfo_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // Fills utils before getInstance_ returns, because the update methods use it to rewrite
        // and download covers.
        utils = Utils_.getInstance_(context_);
    }

    @Override
    public void setProgressMessage(final String text) {
        // Wraps the superclass call in a Runnable with an empty id and zero delay, so the dialog
        // is only touched on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                UpdateInfo_.super.setProgressMessage(text);
            }
        }, 0);
    }

    @Override
    public void showProgress(final Activity act) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                UpdateInfo_.super.showProgress(act);
            }
        }, 0);
    }

    @Override
    public void hideProgress(final Activity act) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                UpdateInfo_.super.hideProgress(act);
            }
        }, 0);
    }

    @Override
    void updateLitres(final Activity act, final UpdateInfoCallback uic) {
        // Queues the real update with an empty id, zero delay and an empty serial key, so this
        // call returns before any row is processed.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    UpdateInfo_.super.updateLitres(act, uic);
                } catch (Throwable localThrowable) {
                    // A Throwable that escapes the update goes to the default uncaught-exception
                    // handler instead of staying inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), localThrowable);
                }
            }
        });
    }

    @Override
    void updateImdb(final Activity activity, final UpdateInfoCallback uic) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    // Same hand-off to a background thread as updateLitres.
                    UpdateInfo_.super.updateImdb(activity, uic);
                } catch (Throwable localThrowable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), localThrowable);
                }
            }
        });
    }

    @Override
    void updateKinopoiskCover(final Activity activity, final UpdateInfoCallback uic) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    // Same hand-off to a background thread as updateLitres.
                    UpdateInfo_.super.updateKinopoiskCover(activity, uic);
                } catch (Throwable localThrowable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), localThrowable);
                }
            }
        });
    }
}
