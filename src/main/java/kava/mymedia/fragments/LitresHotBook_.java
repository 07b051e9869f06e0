/*
 * Wraps LitresHotBook: it inflates hot_books_from_litres, calls initViews once the view exists,
 * and moves superclass methods onto threads. displayHotBooks, updateDrawer, showToast and
 * saveCover are posted to the UI thread, while getHotBooks and authOnLitres run on a background
 * thread. This routing is what lets LitresHotBook call getHotBooks from the UI and displayHotBooks
 * from the background. builder() creates instances with an arguments bundle.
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

@SuppressWarnings("ConstantConditions")
public final class LitresHotBook_
    extends LitresHotBook
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Same notifier swap as in onCreate of the account fragment: init_ registers this fragment
        // on its own notifier, and the previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before the view is created and after it is destroyed.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Falls back to inflating the layout with attachToRoot false when the superclass
            // returns no view.
            contentView_ = inflater.inflate(R.layout.hot_books_from_litres, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the root is dropped. The view fields that LitresHotBook looked up through the
        // activity stay set.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // utils is set before super.onCreate, so searchHotBook can show progress when initViews
        // runs.
        utils = Utils_.getInstance_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // initViews does its own lookups through the activity, so nothing is read from hasViews
        // here.
        initViews();
    }

    @Override
    public void updateDrawer() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LitresHotBook_.super.updateDrawer();
            }

        }
        , 0);
    }

    @Override
    public void showToast(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LitresHotBook_.super.showToast(message);
            }

        }
        , 0);
    }

    @Override
    public void saveCover(final String url) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LitresHotBook_.super.saveCover(url);
            }

        }
        , 0);
    }

    @Override
    void displayHotBooks(final List<BookResultLitres.Book> books) {
        // Posting to the UI thread lets getHotBooks call this from its background thread while the
        // adapter and menu items are still changed on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LitresHotBook_.super.displayHotBooks(books);
            }

        }
        , 0);
    }

    @Override
    public void authOnLitres(final String login, final String pass, final Callback cb) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    LitresHotBook_.super.authOnLitres(login, pass, cb);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void getHotBooks() {
        // Each call queues a new background task, so repeated paging clicks can have several
        // fetches running at once. A Throwable is passed to the default uncaught exception
        // handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    LitresHotBook_.super.getHotBooks();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, LitresHotBook>
    {


        @Override
        public LitresHotBook build() {
            // Returns this subclass, so the threading routes and view callbacks apply to built
            // instances.
            LitresHotBook_ fragment_ = new LitresHotBook_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
