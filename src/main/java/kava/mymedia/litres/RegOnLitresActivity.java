/*
 * Shows a sign-up form and sends its fields to the remote registration page when the button is
 * pressed. The framework fills in the field references and the Utils bean before the annotated
 * hooks run. loadThemes applies the theme after injection, and createView wires the click handlers
 * once the views are bound. The two gender check boxes clear each other and record "m" or "f" in
 * male, which the request includes.
 */
package kava.mymedia.litres;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import java.net.URL;
import java.net.URLEncoder;

import kava.mymedia.BaseActionBarActivity;
import kava.mymedia.R;
import kava.mymedia.Utils;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.reg_on_litres)
public class RegOnLitresActivity extends BaseActionBarActivity {

    @Bean
    Utils utils;

    /**
     * Stays null until a gender box is clicked; in that case the request sends an empty value.
     */
    String male;

    @ViewById
    EditText reg_login;

    @ViewById
    EditText reg_password;

    @ViewById
    EditText reg_email;

    @ViewById
    EditText reg_first_name;

    @ViewById
    EditText reg_middle_name;

    @ViewById
    EditText reg_last_name;

    @ViewById
    EditText reg_phone;

    @ViewById
    CheckBox reg_male;

    @ViewById
    CheckBox reg_female;

    @ViewById
    Button button_reg_on_litres;

    @AfterInject
    void loadThemes() {
        utils.loadTheme(this);
    }

    @AfterViews
    void createView() {

        button_reg_on_litres.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                litresReg();
            }
        });

        // Clicking either box unchecks the other, so at most one stays checked. male keeps the
        // value of whichever box was clicked last.
        reg_female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reg_male.setChecked(false);
                male = "f";
            }
        });

        reg_male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reg_female.setChecked(false);
                male = "m";
            }
        });
    }

    /**
     * Sends the form as the sign-up screen does, with male as "m" or "f". A new account closes the
     * screen; the server's refusal is shown as its comment.
     */
    private void litresReg()
    {
        try {
            // Each form field is URL-encoded as UTF-8, so spaces, ampersands and non-Latin letters
            // cannot break the query. male is added unencoded because it is only "m", "f" or
            // empty.
            RegisterResultLitres.UserInfo registerinfo = new RegisterResultLitres().fetch(new URL(
                    "https://robot.litres.ru/pages/catalit_register_user/?new_login=" + URLEncoder.encode(reg_login.getText().toString(), "UTF-8")
                    + "&new_pwd1=" + URLEncoder.encode(reg_password.getText().toString(), "UTF-8")
                    + "&mail=" + URLEncoder.encode(reg_email.getText().toString(), "UTF-8")
                    + "&first_name=" + URLEncoder.encode(reg_first_name.getText().toString(), "UTF-8")
                    + "&middle_name=" + URLEncoder.encode(reg_middle_name.getText().toString(), "UTF-8")
                    + "&last_name=" + URLEncoder.encode(reg_last_name.getText().toString(), "UTF-8")
                    + "&phone=" + URLEncoder.encode(reg_phone.getText().toString(), "UTF-8")
                    + "&male=" + (male == null ? "" : male)));
            // A non-empty session id in the reply is the only sign of success. Any reply without
            // one is shown through its comment, which may be empty.
            if (!registerinfo.getSid().equals("")) {
                utils.showToast(getString(R.string.success), this);
                finish();
            } else {
                utils.showToast(registerinfo.getComent(), this);
            }
        } catch (Exception e) {
            // Any failure, whether an invalid URL, a network error or a parse error, ends in the
            // generic error toast.
            e.printStackTrace();
            utils.showToast(getString(R.string.error), this);
        }
    }
}
