/*
 * Extends BookReviews with its lifecycle wiring and thread switching. During onCreate, init_
 * assigns utils, registers this object for view-changed events and loads the theme, all before
 * super.onCreate. onCreateView keeps the root view in contentView_. onViewCreated then fires the
 * event, and onViewChanged calls createView. updateDrawer, showToast and saveCover are posted to
 * the main thread, and authOnLitres runs as a background task. FragmentBuilder_ creates instances
 * carrying arguments.
 */
package kava.mymedia.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kava.mymedia.R;
import kava.mymedia.Utils_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BookReviews_
    extends BookReviews
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered in init_. They are triggered only by notifyViewChanged in
     * onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier the current static one, so the registration inside init_ lands here.
        // The previous notifier is restored once super.onCreate returns, so later registrations
        // elsewhere are not captured.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Yields null before onCreateView and after onDestroyView, so a lookup outside the view's
        // lifetime gets null instead of a stale view.
        return ((contentView_ == null)?null:((T) contentView_ .findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The list layout is inflated only when the superclass supplies no view of its own.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that internalFindViewById returns null once the view is gone.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        utils = Utils_.getInstance_(getActivity());
        utils = Utils_.getInstance_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs inside onCreate, before any view exists, so the theme is applied ahead of
        // inflation.
        loadThemes();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged, and so createView, only after the root view is stored in
        // contentView_ and lookups can succeed.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        createView();
    }

    @Override
    public void updateDrawer() {
        // Posted to the main thread with no id and zero delay, so background code may call this
        // directly.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookReviews_.super.updateDrawer();
            }

        }, 0);
    }

    @Override
    public void showToast(final String text) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookReviews_.super.showToast(text);
            }

        }, 0);
    }

    @Override
    public void saveCover(final String url) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookReviews_.super.saveCover(url);
            }

        }, 0);
    }

    @Override
    public void authOnLitres(final String email, final String password, final BaseFragment.Callback callback) {
        // The task has an empty id, zero delay and an empty serial, so it does not wait behind
        // other tasks by serial.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    BookReviews_.super.authOnLitres(email, password, callback);
                } catch (Throwable e) {
                    // The error is handed to the process-wide default handler instead of being
                    // dropped inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<BookReviews_ .FragmentBuilder_, BookReviews>
    {


        @Override
        public BookReviews build() {
            BookReviews_ fragment_ = new BookReviews_();
            // args holds whatever values were put on the builder before build was called.
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
