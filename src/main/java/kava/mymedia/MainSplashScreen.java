/*
 * Splash screen: after its views are bound, createView starts Crashlytics through Fabric, shows
 * the app version and calls sleepBeforeIntent. The subclass runs that call on a background thread,
 * where it waits 200 ms, opens MainActivity_ and finishes the splash. utils is injected before the
 * views are bound.
 */
package kava.mymedia;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.main_splash_screen)
public class MainSplashScreen extends Activity{

    @ViewById
    TextView app_version;
    @AfterViews
    void createView() {
        Fabric.with(this, new Crashlytics());
        // Shows the version name followed by the version code in brackets, e.g. "1.4 (14)".
        app_version.setText(utils.getCurrentVersionName(getBaseContext()) + " (" + utils.getCurrentVersionCode(getBaseContext()) + ")");
        sleepBeforeIntent();
    }

    @Background
    public void sleepBeforeIntent() {
        try {
            Thread.sleep(200);
            startActivity(new Intent(this.getBaseContext(), MainActivity_.class));
            this.finish();
        } catch (Exception e) {
            // Any failure still shows an error toast and closes the splash, so the screen never
            // stays open.
            utils.showToast(getString(R.string.error), this);
            this.finish();
            e.printStackTrace();
        }
    }


    @Bean
    Utils utils;
}
