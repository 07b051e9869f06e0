/*
 * Extends BaseFragment with the AndroidAnnotations wiring: it injects the utils bean, tracks the
 * content view for view lookups, and notifies listeners once the view exists. It moves four calls
 * onto executors: updateDrawer, showToast and saveCover run on the UI thread, and authOnLitres
 * runs on a background thread. The nested builder creates instances with arguments attached.
 */
package kava.mymedia.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kava.mymedia.Utils_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BaseFragment_
    extends BaseFragment
  implements HasViews
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier while init_ runs so that view-change listeners
        // registered during injection attach to it. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null outside the span between onCreateView and onDestroyView, when no content
        // view is held.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the reference so view lookups after the view is destroyed return null instead of
        // reaching a stale view.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Utils is obtained from its singleton accessor with the hosting activity as context,
        // before super.onCreate runs.
        utils = Utils_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after the view exists, so listeners that resolve views by id through
        // internalFindViewById find them.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, BaseFragment>
    {


        @Override
        public BaseFragment build() {
            BaseFragment_ fragment_ = new BaseFragment_();
            // args holds whatever the builder collected, so the new fragment receives them as its
            // arguments.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

    @Override
    public void updateDrawer() {
        // Posted to the UI thread with zero delay, so the call is legal from any thread, but it
        // returns before the superclass method runs.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BaseFragment_.super.updateDrawer();
            }
        }
        , 0);
    }

    @Override
    public void showToast(final String uri) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BaseFragment_.super.showToast(uri);
            }
        }
        , 0);
    }

    @Override
    public void saveCover(final String coverurl) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BaseFragment_.super.saveCover(coverurl);
            }
        }
        , 0);
    }

    @Override
    public void authOnLitres(final String login, final String password, final Callback callback) {
        // Runs the superclass login off the UI thread; any Throwable is passed to the default
        // uncaught-exception handler rather than lost in the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    BaseFragment_.super.authOnLitres(login, password, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
