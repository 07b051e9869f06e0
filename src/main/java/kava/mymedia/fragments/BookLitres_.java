/*
 * Concrete BookLitres subclass that the app instantiates; it connects the annotated parent to the
 * fragment lifecycle. onCreate registers it with its own view-change notifier and injects utils.
 * onViewCreated then triggers onViewChanged, which binds every view field, attaches click
 * listeners and finally calls createLitresView. It also routes the two menu actions, moves
 * showToast, updateDrawer and saveCover onto the main thread, and runs authOnLitres as a
 * background task; FragmentBuilder_ creates instances with their argument bundle.
 */
package kava.mymedia.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rilixtech.materialfancybutton.MaterialFancyButton;

import kava.mymedia.R;
import kava.mymedia.Utils_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BookLitres_
    extends BookLitres
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier. onViewCreated fires it to run onViewChanged for this fragment only.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view used by internalFindViewById. It is null before onCreateView and after
     * onDestroyView.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_, so registerOnViewChangedListener attaches
        // this fragment to its own notifier; the previous one is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so utils is set and the theme loaded before the rest of
        // creation.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static BookLitres_.FragmentBuilder_ builder() {
        return new BookLitres_.FragmentBuilder_();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null while there is no root view, which is why the listener wiring below checks
        // each view for null.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to inflating item_info_litres, unattached, when the parent returns no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.item_info_litres, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Drops every bound reference once the view is destroyed, so the fragment does not keep
        // the old views. onViewChanged binds new ones for the next view.
        super.onDestroyView();
        contentView_ = null;
        titleInfo = null;
        authorInfo = null;
        yearInfo = null;
        annoInfo = null;
        priceInfo = null;
        ratesInfo = null;
        avatar = null;
        number = null;
        numberInfo = null;
        saveDescription = null;
        downloadFragment = null;
        buyBook = null;
        litresRecenses = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Gets the Utils_ instance for the activity before loadThemes uses it.
        utils = Utils_.getInstance_(getActivity());
        this.loadThemes();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Firing the notifier here, once the view exists, is what binds the fields and runs
        // createLitresView.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the two menu ids declared on the parent; any other item goes to the default
        // handling.
        switch (item.getItemId()) {
            case R.id.openInBrowser:
                this.openInBrowserItemSelected();
                return true;
            case R.id.copyOnClipboard:
                this.copyOnClipboardItemSelected();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All fields must be bound before createLitresView runs at the end of this method.
        titleInfo = ((TextView) hasViews.internalFindViewById(R.id.titleInfo));
        authorInfo = ((TextView) hasViews.internalFindViewById(R.id.authorInfo));
        yearInfo = ((TextView) hasViews.internalFindViewById(R.id.yearInfo));
        annoInfo = ((TextView) hasViews.internalFindViewById(R.id.annoInfo));
        priceInfo = ((TextView) hasViews.internalFindViewById(R.id.priceInfo));
        ratesInfo = ((TextView) hasViews.internalFindViewById(R.id.ratesInfo));
        avatar = ((ImageView) hasViews.internalFindViewById(R.id.avatar));
        number = ((TextView) hasViews.internalFindViewById(R.id.number));
        numberInfo = ((TextView) hasViews.internalFindViewById(R.id.numberInfo));
        saveDescription = ((MaterialFancyButton) hasViews.internalFindViewById(R.id.saveDescription));
        downloadFragment = ((MaterialFancyButton) hasViews.internalFindViewById(R.id.downloadFragment));
        buyBook = ((MaterialFancyButton) hasViews.internalFindViewById(R.id.buyBook));
        litresRecenses = ((MaterialFancyButton) hasViews.internalFindViewById(R.id.litresRecenses));
        {
            // Each listener is attached only when its view exists in the layout.
            View view = hasViews.internalFindViewById(R.id.avatar);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        BookLitres_.this.avatarClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.buyBook);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        BookLitres_.this.buyBookClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.downloadFragment);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        BookLitres_.this.downloadFragmentClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.saveDescription);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        BookLitres_.this.saveDescriptionClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.litresRecenses);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        BookLitres_.this.litresRecensesClicked();
                    }

                }
                );
            }
        }
        // Called last because it reads the bound views and enables or disables the buttons.
        this.createLitresView();
    }

    @Override
    public void updateDrawer() {
        // Runs the parent's updateDrawer on the main thread with no delay, so it can be called
        // from worker threads.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookLitres_.super.updateDrawer();
            }

        }
        , 0L);
    }

    @Override
    public void showToast(final String text) {
        // Lets the buy worker thread and handlerCallback show toasts; the text is passed to the
        // parent on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookLitres_.super.showToast(text);
            }

        }
        , 0L);
    }

    @Override
    public void saveCover(final String saveURL) {
        // save() can run on the buy worker thread, so the parent's saveCover is moved to the main
        // thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookLitres_.super.saveCover(saveURL);
            }

        }
        , 0L);
    }

    @Override
    public void authOnLitres(final String acc, final String pass, final Callback callback) {
        // Runs the parent's login as a background task, so the calling thread is not held.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    BookLitres_.super.authOnLitres(acc, pass, callback);
                } catch (Throwable e) {
                    // A Throwable from the parent goes to the default uncaught-exception handler
                    // instead of being lost in the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<BookLitres_.FragmentBuilder_, BookLitres>
    {


        @Override
        public BookLitres build() {
            // Always builds the BookLitres_ subclass, with the builder's argument bundle.
            BookLitres_ fragment_ = new BookLitres_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
