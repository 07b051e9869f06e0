/*
 * Extends KinopoiskSearch with lifecycle wiring and thread switching built on the
 * AndroidAnnotations runtime. onCreate installs this fragment's own notifier, lets init_ fill
 * utils and register the fragment as a view listener, and then restores the previous notifier.
 * Once the view exists, onViewCreated makes that notifier call onViewChanged, which runs
 * initViews. The UI methods are reposted to the main thread through UiThreadExecutor, and the two
 * long-running methods run on BackgroundExecutor; each one delegates to the superclass body.
 * contentView_ holds the root view between onCreateView and onDestroyView and backs
 * internalFindViewById.
 */
package kava.mymedia.kinopoisk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kava.mymedia.R;
import kava.mymedia.Utils_;
import kava.mymedia.fragments.BaseFragment;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class KinopoiskSearch_
        extends KinopoiskSearch
        implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; it reaches only the listeners registered while onCreate had it
     * installed as the current notifier.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener in init_ adds to whichever notifier is current, so this
        // one is swapped in first and the previous one restored afterwards, keeping the fragment
        // out of any outer notifier. init_ runs before super.onCreate, so utils is already set
        // when the base class's onCreate runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, because contentView_ is set
        // only in between.
        return ((contentView_ == null) ? null : contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null view from the superclass wins; the videofromkinopoisk layout is inflated only
        // when the superclass returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.videofromkinopoisk, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the reference releases the old view hierarchy and makes internalFindViewById
        // return null until the next onCreateView.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        utils = Utils_.getInstance_(getActivity());
        utils = Utils_.getInstance_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged on the fragment registered in init_, so initViews runs only after
        // the content view exists and view lookups can succeed.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        initViews();
    }

    @Override
    public void updateDrawer() {
        // Hands the superclass body to the main thread with an empty id and zero delay, so this
        // method can be called from a background thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                KinopoiskSearch_.super.updateDrawer();
            }
        }, 0);
    }

    @Override
    public void showToast(final String message) {
        // message is final so the Runnable can capture it; it is dispatched to the main thread in
        // the same way as updateDrawer.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                KinopoiskSearch_.super.showToast(message);
            }
        }, 0);
    }

    @Override
    public void saveCover(final String url) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                KinopoiskSearch_.super.saveCover(url);
            }
        }, 0);
    }

    @Override
    public void authOnLitres(final String login, final String password, final BaseFragment.Callback callback) {
        // Runs the superclass login on a BackgroundExecutor thread and returns without waiting for
        // it. Any Throwable is passed to the default uncaught-exception handler, so it is not
        // silently dropped inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    KinopoiskSearch_.super.authOnLitres(login, password, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),e);
                }
            }
        });
    }

    @Override
    void doInBackground() {
        // Same background dispatch and error forwarding as authOnLitres, applied to the
        // package-private superclass doInBackground.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    KinopoiskSearch_.super.doInBackground();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),e);
                }
            }
        });
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, KinopoiskSearch>
    {


        @Override
        public KinopoiskSearch build() {
            // Always builds this subclass, so the wiring above is in place; args is the Bundle the
            // builder has collected.
            KinopoiskSearch_ fragment_ = new KinopoiskSearch_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
