/*
 * Stand-in for the Robin login library (com.sirvar.robin), which no registry here serves. A login
 * screen with three forms under the image and the title: login (login, password), sign-up (name,
 * last name, screen name, login, email, phone, password) and password recovery (email). Each form's
 * button calls its hook with what was typed; the other buttons switch between the forms.
 */
package com.sirvar.robin;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class RobinActivity extends AppCompatActivity {

    private static final String[] SIGNUP_FIELDS = {"Name", "Last name", "Screen name", "Login", "Email", "Phone", "Password"};

    private LinearLayout root;
    private ImageView image;
    private TextView title;
    private LinearLayout form;
    private String loginTitle = "Login";
    private String signupTitle = "Sign up";
    private String forgotPasswordTitle = "Forgot password";
    private Theme theme = Theme.LIGHT;
    private Runnable shownForm;

    protected abstract void onLogin(String login, String password);

    protected abstract void onSignup(List<String> fields);

    protected abstract void onForgotPassword(String email);

    protected abstract void onFacebookLogin();

    protected abstract void onGoogleLogin();

    /**
     * Unlike the library, which shows its forms as fragments, this stub builds one screen of plain
     * views and swaps the form's fields and buttons in place. Its login form has no Facebook or
     * Google button, so onFacebookLogin and onGoogleLogin are never called here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        image = new ImageView(this);
        root.addView(image);
        title = new TextView(this);
        title.setTextSize(22);
        root.addView(title);
        form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        root.addView(form);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(root);
        setContentView(scroll);
        applyTheme();
    }

    protected void showLoginFirst() {
        startLoginFragment();
    }

    protected void startLoginFragment() {
        shownForm = this::startLoginFragment;
        form.removeAllViews();
        final EditText login = field("Login", InputType.TYPE_CLASS_TEXT);
        final EditText password = field("Password", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        button(loginTitle, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLogin(login.getText().toString(), password.getText().toString());
            }
        });
        button(signupTitle, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSignupForm();
            }
        });
        button(forgotPasswordTitle, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startForgotPasswordForm();
            }
        });
        setTitleText(loginTitle);
    }

    private void startSignupForm() {
        shownForm = this::startSignupForm;
        form.removeAllViews();
        final List<EditText> fields = new ArrayList<>();
        for (String hint : SIGNUP_FIELDS) {
            fields.add(field(hint, hint.equals("Password")
                    ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_CLASS_TEXT));
        }
        button(signupTitle, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<String> values = new ArrayList<>();
                for (EditText field : fields) {
                    values.add(field.getText().toString());
                }
                onSignup(values);
            }
        });
        backButton();
        setTitleText(signupTitle);
    }

    private void startForgotPasswordForm() {
        shownForm = this::startForgotPasswordForm;
        form.removeAllViews();
        final EditText email = field("Email", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        button(forgotPasswordTitle, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onForgotPassword(email.getText().toString());
            }
        });
        backButton();
        setTitleText(forgotPasswordTitle);
    }

    protected void setLoginTitle(String title) {
        loginTitle = title == null ? "Login" : title;
        refresh();
    }

    protected void setSignupTitle(String title) {
        signupTitle = title == null ? "Sign up" : title;
        refresh();
    }

    protected void setForgotPasswordTitle(String title) {
        forgotPasswordTitle = title == null ? "Forgot password" : title;
        refresh();
    }

    protected void setImage(Drawable drawable) {
        image.setImageDrawable(drawable);
    }

    protected void setTheme(Theme theme) {
        this.theme = theme;
        applyTheme();
    }

    /** Builds the shown form again, so that a title set after it shows. */
    private void refresh() {
        if (shownForm != null) {
            shownForm.run();
        }
    }

    private void setTitleText(String text) {
        title.setText(text);
        applyTheme();
    }

    private void backButton() {
        button("Back", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startLoginFragment();
            }
        });
    }

    private EditText field(String hint, int inputType) {
        EditText field = new EditText(this);
        field.setHint(hint);
        field.setInputType(inputType);
        form.addView(field);
        return field;
    }

    private void button(String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        form.addView(button);
    }

    private void applyTheme() {
        root.setBackgroundColor(theme.background);
        title.setTextColor(theme.text);
        for (int i = 0; i < form.getChildCount(); i++) {
            if (form.getChildAt(i) instanceof EditText) {
                ((EditText) form.getChildAt(i)).setTextColor(theme.text);
                ((EditText) form.getChildAt(i)).setHintTextColor(theme.text & 0x99FFFFFF);
            }
        }
    }
}
