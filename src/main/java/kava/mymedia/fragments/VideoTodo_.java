/*
 * Subclass of VideoTodo that wires its lifecycle. It registers for view changes in onCreate, binds
 * listView and calls createView once the view exists, and clears view references when the view is
 * destroyed. It also runs several inherited methods on the UI thread or on a background executor.
 * A builder creates the fragment with arguments.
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

public final class VideoTodo_ extends kava.mymedia.fragments.VideoTodo
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is swapped in only while init_ runs, so the registration goes
        // to it; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null until onCreateView has set contentView_, and again after onDestroyView.
     */
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to inflating main_fragment when the superclass returns no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.main_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // References are dropped so the destroyed view hierarchy is not held. onViewChanged binds
        // them again for a new view.
        super.onDestroyView();
        contentView_ = null;
        listView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // utils is set here, before views exist, so createView can use it.
        utils = Utils_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which binds listView and only then calls createView.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static kava.mymedia.fragments.VideoTodo_.FragmentBuilder_ builder() {
        return new kava.mymedia.fragments.VideoTodo_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        listView = ((SwipeMenuListView) hasViews.internalFindViewById(R.id.listView));
        createView();
    }

    @Override
    public void updateDrawer() {
        // Posts the call to the UI thread with zero delay, so callers on other threads can use it.
        // showToast and saveCover follow the same pattern.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                VideoTodo_.super.updateDrawer();
            }

        }
        , 0);
    }

    @Override
    public void showToast(final String text) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                VideoTodo_.super.showToast(text);
            }

        }
        , 0);
    }

    @Override
    public void saveCover(final String url) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                VideoTodo_.super.saveCover(url);
            }

        }
        , 0);
    }

    @Override
    public void authOnLitres(final String login, final String password, final Callback callback) {
        // authOnLitres runs on the background executor. Any throwable is handed to the default
        // uncaught exception handler for the current thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                try {
                    VideoTodo_.super.authOnLitres(login, password, callback);
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        });
    }

    /**
     * Builds a VideoTodo_ rather than a plain VideoTodo so the wiring above applies, and attaches
     * the collected arguments.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<kava.mymedia.fragments.VideoTodo_.FragmentBuilder_, VideoTodo>
    {


        @Override
        public VideoTodo build() {
            VideoTodo_ fragment_ = new VideoTodo_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
