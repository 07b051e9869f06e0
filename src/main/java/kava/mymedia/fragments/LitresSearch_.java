/*
 * Wraps the LitresSearch fragment so that its view binding, thread switching and construction go
 * through the AndroidAnnotations runtime. onCreate registers this instance on its own
 * OnViewChangedNotifier and fills utils. onCreateView inflates the booksfromlitres layout when the
 * base class returns no view. onViewCreated then fires the notifier, which calls back
 * onViewChanged and so initViews. updateDrawer, showToast, saveCover and displayBooks are reposted
 * to the main thread, while authOnLitres and getBooks run the base logic on a background thread; a
 * background method may therefore call the UI methods directly, and those calls land on the main
 * thread.
 */
package kava.mymedia.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import kava.mymedia.R;
import kava.mymedia.Utils_;
import kava.mymedia.litres.BookResultLitres;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LitresSearch_
        extends LitresSearch
        implements HasViews, OnViewChangedListener {

    /**
     * The notifier belongs to this instance. onCreate makes it the current one only while init_
     * runs, so the registration in init_ lands here and not on another component's notifier.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view returned by onCreateView. It is null before that call and after onDestroyView,
     * which is why internalFindViewById returns null then.
     */
    private View contentView_;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier installs this notifier and returns the one it displaced; restoring that
        // one below keeps later components from registering on this instance.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Searches only inside this fragment's root view; the unchecked cast relies on the caller
        // asking for the right view type.
        return (contentView_ == null) ? null : ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class gets the first chance to supply a view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager attaches the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.booksfromlitres, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the root stops lookups against the destroyed hierarchy and lets it be
        // collected.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        utils = Utils_.getInstance_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fired after the base onViewCreated, so the views exist when onViewChanged and initViews
        // run.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static LitresSearch_.FragmentBuilder_ builder() {
        return new LitresSearch_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        initViews();
    }

    @Override
    public void updateDrawer() {
        {
            // Posted to the main thread with no delay, so background tasks may call this; the base
            // method runs later, not before this call returns.
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() { LitresSearch_.super.updateDrawer(); }
            }, 0L);
        }
    }

    @Override
    public void showToast(final String text) {
        {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() { LitresSearch_.super.showToast(text); }
            }, 0L);
        }
    }

    @Override
    public void saveCover(final String url) {
        {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() { LitresSearch_.super.saveCover(url); }
            }, 0L);
        }
    }

    @Override
    void displayBooks(final List<BookResultLitres.Book> books) {
        {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() { LitresSearch_.super.displayBooks(books); }
            }, 0L);
        }
    }

    @Override
    public void authOnLitres(final String login, final String password, final Callback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    LitresSearch_.super.authOnLitres(login, password, callback);
                } catch (Throwable e) {
                    // Any throwable goes to the default uncaught-exception handler instead of
                    // being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void getBooks() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    LitresSearch_.super.getBooks();
                } catch (Throwable e) {
                    // Same routing as in authOnLitres: a failure while getting books reaches the
                    // default uncaught-exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_ extends FragmentBuilder<LitresSearch_.FragmentBuilder_, LitresSearch> {

        @Override
        public LitresSearch build() {
            // Returns this subclass, so the threading and binding above are in effect, with the
            // arguments gathered on the builder attached.
            LitresSearch_ fragment_ = new LitresSearch_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
