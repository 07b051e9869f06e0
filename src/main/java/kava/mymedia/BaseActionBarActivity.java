package kava.mymedia;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The AppCompat base of the screens that set their own Toolbar as the action bar.
 */
public class BaseActionBarActivity extends AppCompatActivity {
}
