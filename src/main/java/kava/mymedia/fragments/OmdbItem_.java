/*
 * Extends OmdbItem and connects its annotated members to the fragment lifecycle. onCreate installs
 * this fragment's view notifier, and init_ registers the listener, injects utils and runs
 * loadThemes. onCreateView keeps or inflates the item_info_omdb layout, and onViewCreated triggers
 * onViewChanged, which looks up the annotated views, attaches the avatar click and then calls
 * createOmdbView. Menu selections are routed to the handlers by item id, and several BaseFragment
 * methods are re-dispatched to the main thread or to a background executor.
 */
package kava.mymedia.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import kava.mymedia.R;
import kava.mymedia.Utils_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OmdbItem_
        extends OmdbItem
        implements HasViews, OnViewChangedListener
{

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in so that registerOnViewChangedListener in init_ registers with
        // this fragment's notifier. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so utils and the theme are ready before the base class sets
        // up the fragment.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before the view exists and after onDestroyView clears contentView_.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.item_info_omdb, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references stops a fragment kept on the back stack from holding on to
        // destroyed views.
        contentView_ = null;
        titleInfo = null;
        actorsInfo = null;
        yearInfo = null;
        genreInfo = null;
        ratesInfo = null;
        annoInfo = null;
        typeInfo = null;
        avatar = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // utils must be assigned first because loadThemes calls it.
        utils = Utils_.getInstance_(getActivity());
        loadThemes();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fired here, once the view hierarchy exists, so the lookups in onViewChanged can find
        // their views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        titleInfo = (TextView) hasViews.internalFindViewById(R.id.titleInfo);
        actorsInfo = (TextView) hasViews.internalFindViewById(R.id.actorsInfo);
        yearInfo = (TextView) hasViews.internalFindViewById(R.id.yearInfo);
        genreInfo = (TextView) hasViews.internalFindViewById(R.id.genreInfo);
        ratesInfo = (TextView) hasViews.internalFindViewById(R.id.ratesInfo);
        annoInfo = (TextView) hasViews.internalFindViewById(R.id.annoInfo);
        typeInfo = (TextView) hasViews.internalFindViewById(R.id.typeInfo);
        avatar = (ImageView) hasViews.internalFindViewById(R.id.avatar);
        // avatar is null when the layout has no view with that id, and then no click listener is
        // attached.
        if (avatar!= null) {
            avatar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    OmdbItem_.this.avatarClicked();
                }

            });
        }
        // Called last, because createOmdbView and fillData use the views bound just above.
        createOmdbView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.downloadItem) {
            downloadItemSelected();
            return true;
        }
        if (itemId == R.id.copyOnClipboard) {
            copyOnClipboardItemSelected();
            return true;
        }
        if (itemId == R.id.openInBrowser) {
            openInBrowserItemSelected();
            return true;
        }
        // Ids not handled here go to the superclass, which returns false unless something else
        // consumes them.
        return super.onOptionsItemSelected(item);
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, OmdbItem> {

        @Override
        public OmdbItem build() {
            OmdbItem_ fragment_ = new OmdbItem_();
            // args holds whatever arguments the caller put on the builder before build().
            fragment_.setArguments(args);
            return fragment_;
        }

    }

    @Override
    public void updateDrawer() {
        // Posts the call to the main thread with a zero delay, so background code can request a
        // drawer update.
        UiThreadExecutor.runTask("", new Runnable() {
                    @Override
                    public void run() {
                        OmdbItem_.super.updateDrawer();
                    }
                }
                , 0L);

    }

    @Override
    public void showToast(final String str) {
        UiThreadExecutor.runTask("", new Runnable() {
                    @Override
                    public void run() {
                        OmdbItem_.super.showToast(str);
                    }
                }
                , 0L);

    }

    @Override
    public void saveCover(final String img) {
        UiThreadExecutor.runTask("", new Runnable() {
                    @Override
                    public void run() {
                        OmdbItem_.super.saveCover(img);
                    }
                }
                , 0L);

    }

    @Override
    public void authOnLitres(final String username, final String password, final BaseFragment.Callback callback) {
        // Runs the login off the main thread. Any Throwable is passed to the default
        // uncaught-exception handler so that it is not lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    OmdbItem_.super.authOnLitres(username, password, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

}
