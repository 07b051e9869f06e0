/*
 * Provides the login, sign-up and password-recovery screens on top of RobinActivity, talking to
 * the LitRes robot pages over HTTPS GET. Each handler builds a query URL from URL-encoded user
 * input, lets AuthResultLitres or RegisterResultLitres fetch and parse the reply, and then shows a
 * toast or closes the screen. A successful login puts the returned session id into the static
 * BaseFragment.sid, which later requests send, and stores the profile in the private "CommonPrefs"
 * preferences. Network calls run inside the handlers themselves; this class starts no threads of
 * its own.
 */
package kava.mymedia;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.sirvar.robin.RobinActivity;
import com.sirvar.robin.Theme;

import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import kava.mymedia.fragments.BaseFragment;
import kava.mymedia.litres.AuthResultLitres;
import kava.mymedia.litres.RegisterResultLitres;

public class LitresAuthActivity extends RobinActivity {

    /**
     * The social login buttons do nothing on this screen.
     */
    @Override
    protected void onFacebookLogin() {
    }

    @Override
    protected void onGoogleLogin() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setup the RobinActivity with specific inputs
        showLoginFirst();

        setLoginTitle(null);
        setSignupTitle(null);
        setForgotPasswordTitle("Forgot Password");
        setImage(getResources().getDrawable(R.drawable.litres));
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // The theme follows the default-preferences flag "dark_theme" and is light when the flag
        // has never been set.
        if (!settings.getBoolean("dark_theme",false)) setTheme(Theme.LIGHT);
        else {
            setTheme(Theme.DARK);
        }
    }

    @Override
    protected void onLogin(final String login, final String password) {
        // called when login button is clicked

        if (Utils_.getInstance_(getApplicationContext()).checkNetwork(getApplicationContext())) {

            // The network check runs first; the anonymous callback either closes the activity on
            // success or shows the auth error toast.
            authOnLitres(login, password, new BaseFragment.Callback() {
                @Override
                public void onSuccess() {
                    closeActivity();
                }

                @Override
                public void onFail() {
                    showToast(getString(R.string.dialog_auth_error));
                }
            });

        } else showToast(getString(R.string.networkUnavailable));
    }

    void closeActivity() {
        finish();
    }

    /**
     * Sends the current BaseFragment.sid with the encoded login and password. A non-empty sid in
     * the reply counts as success: it replaces the static sid, the profile is saved, and onSuccess
     * runs. An empty sid calls onFail, and so does any exception, including an I/O or parse
     * failure or a null sid throwing NullPointerException on equals.
     */
    public void authOnLitres(final String login, final String password, final BaseFragment.Callback callback) {

        AuthResultLitres authResultLitres = new AuthResultLitres();
        AuthResultLitres.UserInfo userinfo;
        try {
            userinfo = authResultLitres.fetch(new URL("https://robot.litres.ru/pages/catalit_authorise/?sid="
                    + BaseFragment.sid + "&login=" + URLEncoder.encode(login, "UTF-8")
                    + "&pwd=" + URLEncoder.encode(password, "UTF-8")));
            if (!userinfo.getSid().equals("")) {
                BaseFragment.sid = userinfo.getSid();

                //current time, saved as last update time
                String lastUpdate = Utils_.getInstance_(getApplicationContext()).currentTime();
                //uid
                String uid = userinfo.getUserId();

                // saveUserData takes twelve positional strings, so the argument order here must
                // match its parameter list exactly.
                saveUserData(userinfo.getSid(), login, password, userinfo.getName(), userinfo.getMail(), userinfo.getPhone(),
                        userinfo.getCity(), userinfo.getBirthday(), lastUpdate, userinfo.getBalance(),uid,userinfo.getBonuses());

                callback.onSuccess();
            } else callback.onFail();
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFail();
        }
    }

    /**
     * Writes each value under a fixed key in the private "CommonPrefs" file; the keys mix case
     * ("Sid" but "balance"), so readers must use exactly these spellings.
     */
    public void saveUserData(final String sid, String login, String password, String name, String email,
                             String phone, String city, String birthday, String last_update, String balance, String uid,String bonuses) {
        SharedPreferences.Editor sPrefs = getSharedPreferences("CommonPrefs",
                MODE_PRIVATE).edit();
        sPrefs.putString("Sid", sid);
        sPrefs.putString("Login", login);
        sPrefs.putString("Password", password);
        sPrefs.putString("Name", name);
        sPrefs.putString("Email", email);
        sPrefs.putString("Phone", phone);
        sPrefs.putString("City", city);
        sPrefs.putString("Birthday", birthday);
        sPrefs.putString("Lastupdate", last_update);
        sPrefs.putString("balance", balance);
        sPrefs.putString("bonuses", bonuses);
        sPrefs.putString("id", uid);

        // apply changes the in-memory preferences at once and writes them to disk in the
        // background, without reporting a result.
        sPrefs.apply();

    }

    public void showToast(String text) {
        Toast toast = Toast.makeText(getApplicationContext(),
                text, Toast.LENGTH_SHORT);
        toast.show();
    }


    @Override
    protected void onSignup(List<String> fields) {
        String name = fields.get(0);
        String last_name = fields.get(1);
        String screen_name = fields.get(2);
        String login = fields.get(3);
        String email = fields.get(4);
        String phone = fields.get(5);
        String password = fields.get(6);
        //string for registration url
        String reg_url = "https://robot.litres.ru/pages/catalit_register_user/?new_login=";



        RegisterResultLitres register = new RegisterResultLitres();
        RegisterResultLitres.UserInfo registerinfo;
        try {
            // Fields go into the query as follows: index 0 as first_name, 1 as middle_name, 2 as
            // last_name, 3 as new_login, 4 as mail, 5 as phone and 6 as new_pwd1, plus a constant
            // male=m. UTF-8 encoding keeps spaces or '&' in user input from breaking the query.
            registerinfo = register.fetch(new URL(reg_url+URLEncoder.encode(login, "UTF-8")+"&new_pwd1="+URLEncoder.encode(password, "UTF-8")
                    +"&mail="+URLEncoder.encode(email, "UTF-8")+"&first_name="+URLEncoder.encode(name, "UTF-8")
                    +"&middle_name="+URLEncoder.encode(last_name, "UTF-8")+"&last_name="+URLEncoder.encode(screen_name, "UTF-8")
                    +"&phone="+URLEncoder.encode(phone, "UTF-8")+"&male=m"));

            // Unlike login, sign-up does no network check first. A non-empty sid closes the
            // screen; otherwise the server's comment text is shown.
            if (!registerinfo.getSid().equals("")) {
                finish();
            } else{
                Toast.makeText(getBaseContext(), registerinfo.getComent(), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getBaseContext(), getString(R.string.error), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onForgotPassword(final String email) {

            String forgot_url = "https://robot.litres.ru/pages/catalit_recover_pass/?mail=";
            RegisterResultLitres forgotPass = new RegisterResultLitres();
            RegisterResultLitres.UserInfo userinfo;
            if (Utils_.getInstance_(this).checkNetwork(this)) {
                try {
                    userinfo = forgotPass.fetch(new URL(forgot_url+URLEncoder.encode(email, "UTF-8")));
                    if (userinfo.getError().equals("")) {
                        Toast.makeText(this, getString(R.string.restore_password_ok), Toast.LENGTH_LONG).show();
                        startLoginFragment();
                    }
                    else
                        if (userinfo.getError().equals("1")){
                            Toast.makeText(this, getString(R.string.restore_password_user_not_registred), Toast.LENGTH_SHORT).show();
                    }
                    else
                        if (userinfo.getError().equals("100")){
                            Toast.makeText(this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            }
            else {Toast.makeText(this, getString(R.string.networkUnavailable), Toast.LENGTH_SHORT).show();  }


    }
}
