/*
 * Extends BookTodo with its lifecycle wiring and thread switching. During onCreate, init_
 * registers for view-changed events and assigns utils; unlike the other screens, it loads no
 * theme. onViewCreated fires the event, and onViewChanged binds listView, then calls createView to
 * build the list and swipe menu. updateDrawer, showToast and saveCover are posted to the main
 * thread, and authOnLitres runs as a background task. onDestroyView drops contentView_ and
 * listView so that no stale view is reached.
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

public final class BookTodo_
    extends BookTodo
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap means the registration in init_ targets this fragment's notifier. The previous
        // notifier returns once super.onCreate is done.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Yields null before onCreateView and after onDestroyView.
        return ((contentView_ == null)?null:((T) contentView_ .findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // The shared main_fragment layout is inflated only when the superclass returns no
            // view.
            contentView_ = inflater.inflate(R.layout.main_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Cleared along with the root, so listView is set again only on the next onViewChanged.
        listView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        utils = Utils_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This call is what runs onViewChanged, and so createView, after the root view is stored.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Binding must come first, because createView sets the menu creator and listeners on this
        // list.
        listView = ((SwipeMenuListView) hasViews.internalFindViewById(R.id.listView));
        createView();
    }

    @Override
    public void updateDrawer() {
        // Posted to the main thread with no delay, so it is safe to call from background tasks.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookTodo_.super.updateDrawer();
            }

        }, 0);
    }

    @Override
    public void showToast(final String text) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookTodo_.super.showToast(text);
            }

        }, 0);
    }

    @Override
    public void saveCover(final String url) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookTodo_.super.saveCover(url);
            }

        }, 0);
    }

    @Override
    public void authOnLitres(final String email, final String password, final BaseFragment.Callback callback) {
        // Runs off the main thread, with no id, no delay and no serial.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    BookTodo_.super.authOnLitres(email, password, callback);
                } catch (Throwable e) {
                    // Errors are passed to the process-wide default handler instead of being lost
                    // in the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<BookTodo_ .FragmentBuilder_, BookTodo>
    {


        @Override
        public BookTodo build() {
            BookTodo_ fragment_ = new BookTodo_();
            // The builder's collected args become the new fragment's arguments.
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
