/*
 * Subclass that binds KinopoiskItem to its layout through AndroidAnnotations and routes its
 * lifecycle. onCreate installs a private notifier while init_ registers this instance, injects
 * utils and calls loadThemes, then restores the previous notifier. onCreateView keeps the content
 * view, onViewCreated fires the notifier, and onViewChanged binds views and click handlers before
 * calling createOmdbView. onDestroyView drops every view reference. Several BaseFragment methods
 * are overridden to run on the UI thread or a background executor.
 */
package kava.mymedia.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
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

public final class KinopoiskItem_
    extends KinopoiskItem
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is static and process-wide; swapping it in makes the registration inside
        // init_ attach to this fragment's notifier, and restoring it afterwards keeps other
        // components unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so bindings made at those
        // times leave fields null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent may already supply a view; the layout is inflated only when it returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.item_info_kinopoisk, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clearing the references lets the destroyed view hierarchy be freed while the fragment
        // instance lives on, such as on the back stack.
        super.onDestroyView();
        contentView_ = null;
        titleInfo = null;
        yearInfo = null;
        genreInfo = null;
        ratesInfo = null;
        annoInfo = null;
        actorsInfo = null;
        typeInfo = null;
        kinopoiskInfo = null;
        kinopoiskTrailer = null;
        avatar = null;
        help_kinopoisk_url = null;
        help_kinopoisk_trailer = null;
    }

    /**
     * Order matters: utils is injected before loadThemes, which calls utils.loadTheme.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        utils = Utils_.getInstance_(getActivity());
        loadThemes();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged with this instance as the view source once contentView_ is set.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is looked up by the id matching its name and may be null if the layout lacks
        // that id.
        titleInfo = hasViews.internalFindViewById(R.id.titleInfo);
        yearInfo = hasViews.internalFindViewById(R.id.yearInfo);
        genreInfo = hasViews.internalFindViewById(R.id.genreInfo);
        ratesInfo = hasViews.internalFindViewById(R.id.ratesInfo);
        annoInfo = hasViews.internalFindViewById(R.id.annoInfo);
        actorsInfo = hasViews.internalFindViewById(R.id.actorsInfo);
        typeInfo = hasViews.internalFindViewById(R.id.typeInfo);
        kinopoiskInfo = hasViews.internalFindViewById(R.id.kinopoiskInfo);
        kinopoiskTrailer = hasViews.internalFindViewById(R.id.kinopoiskTrailer);
        avatar = hasViews.internalFindViewById(R.id.avatar);
        help_kinopoisk_url = hasViews.internalFindViewById(R.id.help_kinopoisk_url);
        help_kinopoisk_trailer = hasViews.internalFindViewById(R.id.help_kinopoisk_trailer);
        {
            View view = hasViews.internalFindViewById(R.id.avatar);
            // A listener is attached only when the view exists, so a missing id fails silently
            // rather than throwing.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        KinopoiskItem_.this.avatarClicked();
                    }

                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.help_kinopoisk_url);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        KinopoiskItem_.this.helpKinopoiskUrlClicked();
                    }

                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.help_kinopoisk_trailer);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        KinopoiskItem_.this.helpKinopoiskTrailerClicked();
                    }

                });
            }
        }
        // Called last so createOmdbView sees all fields already bound.
        createOmdbView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the download item is handled here; any other item falls through to the parent.
        if (item.getItemId() == R.id.downloadItem) {
            downloadItemSelected();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void updateDrawer() {
        // Posted to the main thread with zero delay and an empty id, so callers on any thread can
        // update the drawer.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                KinopoiskItem_.super.updateDrawer();
            }
        }, 0L);
    }

    @Override
    public void showToast(final String text) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                KinopoiskItem_.super.showToast(text);
            }
        }, 0L);
    }

    @Override
    public void saveCover(final String url) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                KinopoiskItem_.super.saveCover(url);
            }
        }, 0L);
    }

    @Override
    public void authOnLitres(final String login, final String password, final BaseFragment.Callback callback) {
        // Runs the login off the main thread; any throwable is handed to the default uncaught
        // handler instead of being lost in the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    KinopoiskItem_.super.authOnLitres(login, password, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<KinopoiskItem_.FragmentBuilder_, KinopoiskItem>
    {


        @Override
        public KinopoiskItem build() {
            KinopoiskItem_ fragment_ = new KinopoiskItem_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
