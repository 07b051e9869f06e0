/*
 * Shows the signed-in Litres account and profile held in BaseFragment fields. initViews loads the
 * stored user data, fills the views through prepareView and takes the activity toolbar. Refresh
 * re-authenticates with the stored acc and pass and refills the views on success; exit clears the
 * stored data and returns to the first screen.
 */
package kava.mymedia.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import kava.mymedia.R;
import kava.mymedia.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.accountlitres)
public class LitresAccount extends BaseFragment {
    @Bean Utils utils;
    @ViewById Toolbar toolbar;
    @ViewById LinearLayout buttonBlock;
    @ViewById LinearLayout userData;
    @ViewById EditText login;
    @ViewById EditText password;
    @ViewById TextView accountName;
    @ViewById TextView accountId;
    @ViewById TextView accountBalance;
    @ViewById TextView accountBonusBalance;
    @ViewById TextView userName;
    @ViewById TextView userEmail;
    @ViewById TextView userPhone;
    @ViewById TextView userCity;
    @ViewById TextView userBirthday;
    @InstanceState int someId;

    @AfterViews
    void initViews() {
        loadUserData();
        prepareView();
        // Replaces the view-bound toolbar with the activity's toolbar, which onCreateOptionsMenu
        // then clears.
        toolbar = getActivity().findViewById(R.id.toolbar);
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // No menu is inflated, so this screen shows an empty toolbar without a title.
        toolbar.getMenu().clear();
        toolbar.setTitle(null);
    }

    /**
     * The parameters shadow the login and password fields; the progress indicator is hidden in
     * both callback branches.
     */
    private void refreshLitresData(String login, String password) {
        utils.showProgress(getActivity());
        // Reloads stored values before authOnLitres, which runs on a background executor and
        // reports back through the callback.
        loadUserData();
        authOnLitres(login, password, new Callback() {
            @Override
            public void onSuccess() {
                fillUserInfo();
                updateDrawer();
                utils.hideProgress();
                showToast(getString(R.string.update_info));
            }

            @Override
            public void onFail() {
                utils.hideProgress();
                showToast(getString(R.string.error));
            }
        });
    }

    @UiThread
    public void fillUserInfo() {
        utils.setText(accountName, acc);
        utils.setText(accountId, id);
        utils.setText(accountBalance, balance);
        utils.setText(accountBonusBalance, bonusbalance);
        // A name of a single space, for example, is shown as an empty field.
        if (name.equals(" ")) name = "";
        utils.setText(userName, name);
        utils.setText(userEmail, email);
        utils.setText(userPhone, phone);
        utils.setText(userCity, city);
        utils.setText(userBirthday, birthday);
    }

    @UiThread
    public void prepareView() {
        loadSid();
        fillUserInfo();
        userData.setVisibility(View.VISIBLE);
        buttonBlock.setVisibility(View.VISIBLE);
        // Sets the calling thread's policy to permit all operations, so StrictMode no longer flags
        // disk or network work on it.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    @Click(R.id.exit)
    void exitClicked() {
        // Twelve empty strings overwrite every stored user field; loadSid then reloads the cleared
        // values before the drawer is refreshed.
        saveUserData("", "", "", "", "", "", "", "", "", "", "",  "");
        loadSid();
        updateDrawer();
        // Index 0 selects the activity's first screen, leaving this account view.
        mainActivity.fragmentSelected(0);
    }

    @Click(R.id.refresh)
    void refreshClicked() {
        // Uses the stored credentials, not the text in the login and password inputs.
        refreshLitresData(acc, pass);
    }

    @Click(R.id.accountName)
    void accNameClicked() {
        utils.copyOnClipboard(getActivity(), accountName.getText().toString());
        utils.showToast(getString(R.string.copied), getContext());
    }

    @Click(R.id.accountId)
    void accIdClicked() {
        utils.copyOnClipboard(getActivity(), accountId.getText().toString());
        utils.showToast(getString(R.string.copied), getContext());
    }

    @Click(R.id.balance)
    void balanceClicked() {
        // Opens the Litres top-up page in an external browser.
        Uri uri = Uri.parse("https://www.litres.ru/pages/put_money_on_account/");
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
