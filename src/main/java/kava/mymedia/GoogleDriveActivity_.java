/*
 * Generated subclass that wires GoogleDriveActivity. Before the base onCreate runs, it sets utils
 * and copies the backup_file extra into backupFile, so the upload started there sees both. upload
 * is moved onto a background executor and showResult is posted to the UI thread. This lets the
 * blocking token request and the network I/O run off the main thread while the result still
 * reaches the UI.
 */
package kava.mymedia;

import android.content.Intent;
import android.os.Bundle;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Injects utils and the backup_file extra before the upload starts.
 */
public final class GoogleDriveActivity_ extends GoogleDriveActivity {

    public static final String BACKUP_FILE_EXTRA = "backup_file";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Must come before super.onCreate, because the base onCreate calls utils.showProgress and
        // upload at once.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        utils = Utils_.getInstance_(this);
        injectExtras_();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // Without the extra, backupFile stays null. new File(null) in upload then throws, which is
        // caught and ends as the error toast.
        if (extras_ != null && extras_.containsKey(BACKUP_FILE_EXTRA)) {
            backupFile = extras_.getString(BACKUP_FILE_EXTRA);
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extra when a new intent replaces the current one.
        injectExtras_();
    }

    @Override
    void upload() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    GoogleDriveActivity_.super.upload();
                } catch (Throwable e) {
                    // Throwables that upload does not catch go to the default uncaught handler
                    // instead of vanishing in the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void showResult(final boolean uploaded) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GoogleDriveActivity_.super.showResult(uploaded);
            }
        }, 0);
    }
}
