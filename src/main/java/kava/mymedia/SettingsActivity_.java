/*
 * Generated subclass of SettingsActivity. Before the base onCreate, it sets utils and updateInfo
 * from their singletons and copies the int data extra. IntentBuilder_ builds the intents that open
 * the screen. updateInfo is posted to the UI thread, while localBackup and
 * updateDataAfterBackupRestore run on a background executor, so each of these calls returns before
 * its work is done.
 */
package kava.mymedia;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Injects utils and updateInfo and reads the data extra before the preferences are built.
 */
public final class SettingsActivity_ extends SettingsActivity {

    public static final String DATA_EXTRA = "data";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection comes before super.onCreate, so the base class finds utils, updateInfo and
        // data already set.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        utils = Utils_.getInstance_(this);
        updateInfo = UpdateInfo_.getInstance_(this);
        injectExtras_();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // getInt reads only when the key is present. Without it, data keeps its field default.
        if (extras_ != null && extras_.containsKey(DATA_EXTRA)) {
            data = extras_.getInt(DATA_EXTRA);
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Refreshes data when a new intent replaces the current one.
        injectExtras_();
    }

    /**
     * Three entry points set where a result is delivered: a context, a framework fragment, or an
     * AndroidX fragment.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void updateInfo() {
        // Posted to the main thread, so code running in the background tasks below can request a
        // UI refresh.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SettingsActivity_.super.updateInfo();
            }
        }, 0);
    }

    @Override
    public void localBackup(final Context context, final UpdateInfoCallback updateInfoCallback) {
        // Runs the base backup off the main thread. A Throwable escaping it goes to the default
        // uncaught handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SettingsActivity_.super.localBackup(context, updateInfoCallback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void updateDataAfterBackupRestore(final String result, final UpdateInfoCallback updateInfoCallback) {
        // Same background pattern as localBackup. result and the callback are captured as finals
        // for the task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SettingsActivity_.super.updateDataAfterBackupRestore(result, updateInfoCallback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Holds the intent for SettingsActivity_. At most one of the two fragment fields is set,
     * depending on which constructor was used.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SettingsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The intent's context is the fragment's activity, so the fragment must be attached
            // when the builder is made.
            super(fragment.getActivity(), SettingsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), SettingsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Precedence is an AndroidX fragment, then a framework fragment, then an Activity
            // context. A non-Activity context can only start the activity plainly, so requestCode
            // is dropped and no result comes back. The AndroidX path passes no lastOptions.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ == null) {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                } else {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                }
            }
            return new PostActivityStarter(context);
        }

        public IntentBuilder_ data(int data) {
            // Stores data under the same key that injectExtras_ reads. For example, data(3) puts
            // data=3 in the intent, and the started activity's data field becomes 3.
            return super.extra(DATA_EXTRA, data);
        }
    }
}
