/*
 * Process-wide singleton of Utils whose progress and toast methods are posted to the main thread,
 * so background code such as the Drive upload can call them directly. getInstance_ creates the
 * instance lazily from the application context, and every later caller shares it.
 */
package kava.mymedia;

import android.content.Context;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Utils_ extends Utils {
    private Context context_;
    /**
     * Created on the first getInstance_ call and kept for the life of the process.
     */
    private static Utils_ instance_;

    private Utils_(Context context) {
        context_ = context;
    }

    /**
     * Builds the instance on the first call only. Later calls ignore their context argument.
     */
    public static Utils_ getInstance_(Context context) {
        if (instance_ == null) {
            // The notifier is cleared during construction, so the new bean does not register with
            // the notifier of a calling activity or fragment.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Holds the application context, so the singleton keeps no Activity alive.
            instance_ = new Utils_(context.getApplicationContext());
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    @Override
    public void showProgress(final Context context) {
        // Posted to the main thread, so background callers may use it. A later hideProgress is
        // queued behind it.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                Utils_.super.showProgress(context);
            }
        }, 0);
    }

    @Override
    public void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                Utils_.super.hideProgress();
            }
        }, 0);
    }

    @Override
    public void showToast(final String text, final Context context) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // text and context are final, so the posted task can use them after this method
                // returns.
                Utils_.super.showToast(text, context);
            }
        }, 0);
    }
}
