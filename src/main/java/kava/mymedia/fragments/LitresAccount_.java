/*
 * Wraps LitresAccount with view wiring, saved state and thread routing. onCreate swaps in this
 * fragment's own notifier while init_ registers the fragment, sets utils and restores someId.
 * After onViewCreated, onViewChanged looks up every view field in the inflated layout, attaches
 * the click handlers and then calls initViews. onDestroyView drops every view reference again.
 * Five superclass methods are posted to the UI thread and authOnLitres runs on a background
 * thread. Instances come from builder(), whose build copies the arguments bundle into a new
 * fragment.
 */
package kava.mymedia.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import kava.mymedia.R;
import kava.mymedia.Utils_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LitresAccount_
    extends LitresAccount
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    /**
     * Holds the listeners registered during onCreate; notifyViewChanged on it is what triggers
     * onViewChanged from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the notifier in before init_ makes registerOnViewChangedListener attach this
        // fragment to its own notifier. The previous notifier is put back afterwards, so later
        // registrations elsewhere do not land here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so utils and the restored someId are already set when
        // the superclass code runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView and after onDestroyView there is no root, so every lookup returns
        // null. onViewChanged then stores null fields and skips attaching listeners.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A root returned by the superclass is kept. Only when it is null is the accountlitres
        // layout inflated, with attachToRoot false, because the fragment manager adds the view to
        // container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.accountlitres, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Every field set in onViewChanged is cleared here, so no views of a destroyed hierarchy
        // are held. They are looked up again on the next onViewCreated.
        contentView_ = null;
        login = null;
        password = null;
        accountName = null;
        accountBalance = null;
        accountBonusBalance = null;
        userName = null;
        userEmail = null;
        userPhone = null;
        userCity = null;
        userBirthday = null;
        userData = null;
        buttonBlock = null;
        accountId = null;
        toolbar = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        utils = Utils_.getInstance_(getActivity());
        utils = Utils_.getInstance_(getActivity());
        // Returns at once for a null bundle, so on first creation someId keeps its field default.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated, so the root from onCreateView is already stored in
        // contentView_ when onViewChanged queries it.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup goes through internalFindViewById. An id absent from the layout yields null,
        // and the cast stores that null without error.
        login = ((EditText) hasViews.internalFindViewById(R.id.login));
        password = ((EditText) hasViews.internalFindViewById(R.id.password));
        accountName = ((TextView) hasViews.internalFindViewById(R.id.accountName));
        accountBalance = ((TextView) hasViews.internalFindViewById(R.id.accountBalance));
        accountBonusBalance = ((TextView) hasViews.internalFindViewById(R.id.accountBonusBalance));
        userName = ((TextView) hasViews.internalFindViewById(R.id.userName));
        userEmail = ((TextView) hasViews.internalFindViewById(R.id.userEmail));
        userPhone = ((TextView) hasViews.internalFindViewById(R.id.userPhone));
        userCity = ((TextView) hasViews.internalFindViewById(R.id.userCity));
        userBirthday = ((TextView) hasViews.internalFindViewById(R.id.userBirthday));
        userData = ((LinearLayout) hasViews.internalFindViewById(R.id.userData));
        buttonBlock = ((LinearLayout) hasViews.internalFindViewById(R.id.buttonBlock));
        accountId = ((TextView) hasViews.internalFindViewById(R.id.accountId));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        {
            // Each block attaches a handler only when the view exists, and forwards the click to
            // the matching superclass method. accountName and accountId are both kept as fields
            // and also made clickable.
            View view = hasViews.internalFindViewById(R.id.exit);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        LitresAccount_.this.exitClicked();
                    }

                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.refresh);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        LitresAccount_.this.refreshClicked();
                    }

                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.accountName);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        LitresAccount_.this.accNameClicked();
                    }

                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.accountId);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        LitresAccount_.this.accIdClicked();
                    }

                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.balance);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        LitresAccount_.this.balanceClicked();
                    }

                });
            }
        }
        // Called last, so initViews sees every field and listener already in place.
        initViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in restoreSavedInstanceState_.
        outState.putInt("someId", someId);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        // getInt returns 0 when the key is absent from a non-null bundle.
        someId = savedInstanceState.getInt("someId");
    }

    public void updateDrawer() {
        // Posts the superclass call to the UI thread with an empty id and zero delay. showToast,
        // saveCover, fillUserInfo and prepareView below follow the same pattern, so callers on
        // background threads can use them to touch views.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LitresAccount_.super.updateDrawer();
            }

        }
        , 0);
    }

    public void showToast(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LitresAccount_.super.showToast(message);
            }

        }
        , 0);
    }

    public void saveCover(final String url) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LitresAccount_.super.saveCover(url);
            }

        }
        , 0);
    }

    public void fillUserInfo() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LitresAccount_.super.fillUserInfo();
            }

        }
        , 0);
    }

    public void prepareView() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LitresAccount_.super.prepareView();
            }

        }
        , 0);
    }

    public void authOnLitres(final String login, final String pass, final Callback cb) {
        // Runs authentication on a BackgroundExecutor thread and returns at once. Results reach
        // the caller only through cb. Any Throwable is handed to the default uncaught exception
        // handler instead of being dropped.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    LitresAccount_.super.authOnLitres(login, pass, cb);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, LitresAccount>
    {


        @Override
        public LitresAccount build() {
            // Builds the subclass so that the view wiring and thread routing apply, then attaches
            // the builder's arguments.
            LitresAccount_ fragment_ = new LitresAccount_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
