/*
 * Subclass of LitresMyBook that carries out its AndroidAnnotations markers and is the type
 * actually instantiated, through FragmentBuilder_. It inflates the layout, injects utils and calls
 * initViews once the view exists. getMyBooks and authOnLitres are overridden to run the parent
 * body through BackgroundExecutor. displayMyBooks, updateDrawer, showToast and saveCover post the
 * parent body through UiThreadExecutor, so code in LitresMyBook reaches the right thread just by
 * calling them.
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

public final class LitresMyBook_ extends LitresMyBook
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier while init_ runs so registerOnViewChangedListener
        // attaches to it, then restores the previous notifier afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, when no content view is held.
        return (contentView_ == null ? null : (T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view is used if it provides one; otherwise the layout is inflated without
        // attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.mybooksfromlitres, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference makes internalFindViewById return null instead of searching a
        // destroyed view.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Uses getActivity, so it relies on the fragment already being attached, which holds by
        // onCreate.
        utils = Utils_.getInstance_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which runs initViews after the view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static LitresMyBook_.FragmentBuilder_ builder() {
        return new LitresMyBook_.FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews) {
        initViews();
    }

    public void updateDrawer() {
        // Posts the parent body to the UI thread with no delay; showToast, saveCover and
        // displayMyBooks below follow the same pattern.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LitresMyBook_.super.updateDrawer();
            }
        }, 0L);
    }

    public void showToast(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LitresMyBook_.super.showToast(message);
            }
        }, 0L);
    }

    public void saveCover(final String url) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LitresMyBook_.super.saveCover(url);
            }
        }, 0L);
    }

    void displayMyBooks(final List<BookResultLitres.Book> result) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LitresMyBook_.super.displayMyBooks(result);
            }
        }, 0L);
    }

    public void authOnLitres(final String login, final String password, final Callback callback) {
        // Runs the parent body on BackgroundExecutor and forwards any Throwable to the default
        // uncaught-exception handler; getMyBooks below works the same way.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    LitresMyBook_.super.authOnLitres(login, password, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    void getMyBooks() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    LitresMyBook_.super.getMyBooks();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_ extends FragmentBuilder<LitresMyBook_.FragmentBuilder_, LitresMyBook> {
        @Override
        public LitresMyBook build() {
            LitresMyBook_ fragment_ = new LitresMyBook_();
            // Applies the arguments collected by the builder before the fragment is returned.
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
