/*
 * Builds the about screen in code: a centered vertical layout with the app name in large text and,
 * below it, the version name followed by the version code in parentheses, both read through the
 * shared Utils singleton.
 */
package kava.mymedia;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows the app's name and its version as the splash does, "name (code)".
 */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.about);
        Utils utils = Utils_.getInstance_(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView name = new TextView(this);
        name.setText(R.string.app_name);
        name.setTextSize(24);
        layout.addView(name);
        TextView version = new TextView(this);
        // For example, version name 1.4 and code 12 show as "1.4 (12)".
        version.setText(utils.getCurrentVersionName(this) + " (" + utils.getCurrentVersionCode(this) + ")");
        layout.addView(version);
        setContentView(layout);
    }
}
