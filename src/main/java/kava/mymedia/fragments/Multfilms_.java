/*
 * Wraps Multfilms so the list screen is bound, threaded and built through the AndroidAnnotations
 * runtime. onCreate registers this instance on its own notifier and fills utils. onCreateView
 * inflates main_fragment when the base returns no view. onViewCreated fires the notifier, whose
 * onViewChanged binds listView and then runs createView. updateDrawer, showToast and saveCover are
 * reposted to the main thread, and authOnLitres runs on a background thread.
 */
package kava.mymedia.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baoyz.swipemenulistview.SwipeMenuListView;

import kava.mymedia.R;
import kava.mymedia.Utils_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Multfilms_
        extends Multfilms
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is current only while init_ runs; the previous one is restored
        // after super.onCreate so the registration stays on this instance.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null until onCreateView and again after onDestroyView.
        return (contentView_ == null) ? null : ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated with attachToRoot false because the fragment manager adds the view to the
            // container.
            contentView_ = inflater.inflate(R.layout.main_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clearing listView as well means the fragment holds no reference into the destroyed
        // hierarchy until the next onViewChanged.
        listView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        utils = Utils_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notified after the base call, so the views already exist.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static Multfilms_.FragmentBuilder_ builder() {
        return new Multfilms_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // listView must be assigned before createView, which passes it to fillData and sets its
        // listeners.
        listView = ((SwipeMenuListView) hasViews.internalFindViewById(R.id.listView));
        createView();
    }

    @Override
    public void updateDrawer() {
        {
            // Posted to the main thread with no delay; the base method runs later, so a caller on
            // any thread may use it.
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() { Multfilms_.super.updateDrawer(); }
            }, 0L);
        }
    }

    @Override
    public void showToast(final String text) {
        {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() { Multfilms_.super.showToast(text); }
            }, 0L);
        }
    }

    @Override
    public void saveCover(final String url) {
        {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() { Multfilms_.super.saveCover(url); }
            }, 0L);
        }
    }

    @Override
    public void authOnLitres(final String login, final String password, final Callback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    Multfilms_.super.authOnLitres(login, password, callback);
                } catch (Throwable e) {
                    // Throwables reach the default uncaught-exception handler instead of vanishing
                    // inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_ extends FragmentBuilder<Multfilms_.FragmentBuilder_, Multfilms> {

        @Override
        public Multfilms build() {
            // The builder yields this subclass, carrying the arguments collected on it.
            Multfilms_ fragment_ = new Multfilms_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
