/*
 * Extends BookSeries with its lifecycle wiring and thread switching. In onCreate, init_ registers
 * for view-changed events, assigns utils and loads the theme before super.onCreate. onViewCreated
 * fires the event, and onViewChanged binds list_litres, then calls createBookItemView. getBooks
 * and authOnLitres run as background tasks, while displayBooks, showToast, saveCover and
 * updateDrawer are posted to the main thread. That split lets getBooks call displayBooks and
 * showToast directly. onDestroyView clears list_litres, which displayBooks checks before touching
 * the list.
 */
package kava.mymedia.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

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

public final class BookSeries_
    extends BookSeries
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration inside init_ goes to onViewChangedNotifier_ only while it is the current
        // notifier. The previous one is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null while no root view is held, so onViewChanged would bind a null list outside
        // the view's lifetime.
        return ((contentView_ == null)?null:((T) contentView_ .findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // The series layout is used only when the superclass returns no view.
            contentView_ = inflater.inflate(R.layout.seriesbookfromlitres, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Nulled so that a displayBooks call arriving after the view is destroyed only closes the
        // dialog and leaves the list alone.
        list_litres = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        utils = Utils_.getInstance_(getActivity());
        // Comes after utils is assigned, because loadThemes calls utils.loadTheme.
        loadThemes();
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
        // The list has to be bound first, because createBookItemView attaches its click listener
        // to it.
        list_litres = ((ListView) hasViews.internalFindViewById(R.id.list_litres));
        createBookItemView();
    }

    @Override
    public void updateDrawer() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookSeries_.super.updateDrawer();
            }

        }, 0);
    }

    @Override
    public void showToast(final String text) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookSeries_.super.showToast(text);
            }

        }, 0);
    }

    @Override
    public void saveCover(final String url) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookSeries_.super.saveCover(url);
            }

        }, 0);
    }

    @Override
    void displayBooks(final List<BookResultLitres.Book> items) {
        // Posted with no delay. The base method's null check on list_litres therefore runs on the
        // main thread when the task executes, not when the fetch finished.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookSeries_.super.displayBooks(items);
            }

        }, 0);
    }

    @Override
    public void authOnLitres(final String email, final String password, final BaseFragment.Callback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    BookSeries_.super.authOnLitres(email, password, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void getBooks() {
        // The network fetch runs off the main thread. The task has no id, no delay and no serial.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    BookSeries_.super.getBooks();
                } catch (Throwable e) {
                    // Errors that escape the base method's own catch go to the default uncaught
                    // exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<BookSeries_ .FragmentBuilder_, BookSeries>
    {


        @Override
        public BookSeries build() {
            BookSeries_ fragment_ = new BookSeries_();
            // Applies the arguments collected by the builder.
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
