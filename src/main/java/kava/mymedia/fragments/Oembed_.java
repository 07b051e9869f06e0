/*
 * Wraps Oembed so the item screen is bound, threaded and built through the AndroidAnnotations
 * runtime. In onCreate, init_ registers this instance on its own notifier, fills utils and then
 * calls loadThemes, all before super.onCreate. onViewCreated fires the notifier. onViewChanged
 * then binds the six views, attaches the cover click and runs createOembedItemView.
 * onOptionsItemSelected routes the four menu ids to the annotated handlers. The drawer, toast and
 * cover methods are reposted to the main thread, and authOnLitres runs on a background thread.
 */
package kava.mymedia.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayerView;

import kava.mymedia.R;
import kava.mymedia.Utils_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Oembed_
        extends Oembed
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is current only while init_ runs; restoring the displaced one afterwards
        // keeps later registrations off this instance.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null outside the span from onCreateView to onDestroyView.
        return (contentView_ == null) ? null : ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated unattached because the fragment manager adds the view to the container.
            contentView_ = inflater.inflate(R.layout.item_info_oembed, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Every bound view is cleared so nothing holds the destroyed hierarchy; they stay null
        // until the next onViewChanged.
        contentView_ = null;
        titleInfo = null;
        userRate = null;
        userComment = null;
        avatar = null;
        authorInfo = null;
        youtube_player_view = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // utils must be assigned before loadThemes, which calls utils.loadTheme; both run before
        // super.onCreate and before any inflation.
        utils = Utils_.getInstance_(getActivity());
        loadThemes();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fired after the base call, so the views exist when createOembedItemView reads them.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static Oembed_.FragmentBuilder_ builder() {
        return new Oembed_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        titleInfo = ((TextView) hasViews.internalFindViewById(R.id.titleInfo));
        userRate = ((TextView) hasViews.internalFindViewById(R.id.userRate));
        userComment = ((TextView) hasViews.internalFindViewById(R.id.userComment));
        avatar = ((ImageView) hasViews.internalFindViewById(R.id.avatar));
        authorInfo = ((TextView) hasViews.internalFindViewById(R.id.authorInfo));
        youtube_player_view = ((YouTubePlayerView) hasViews.internalFindViewById(R.id.youtube_player_view));
        // If the layout has no avatar view, no listener is attached, so the lookup result is not
        // dereferenced when null.
        if (avatar != null) {
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Oembed_.this.avatarClicked();
                }
            });
        }
        // Runs last because createOembedItemView and fillData write to the views bound above.
        createOembedItemView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled id returns true to mark the selection consumed; any other id falls through
        // to super.
        switch (item.getItemId()) {
            case R.id.deleteItem:
                deleteItemSelected();
                return true;
            case R.id.commentItem:
                commentItemSelected();
                return true;
            case R.id.copyOnClipboard:
                copyOnClipboardItemSelected();
                return true;
            case R.id.openInBrowser:
                openInBrowserItemSelected();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void updateDrawer() {
        {
            // Posted to the main thread with no delay; the base method runs later, not before this
            // call returns.
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() { Oembed_.super.updateDrawer(); }
            }, 0L);
        }
    }

    @Override
    public void showToast(final String text) {
        {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() { Oembed_.super.showToast(text); }
            }, 0L);
        }
    }

    @Override
    public void saveCover(final String url) {
        {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() { Oembed_.super.saveCover(url); }
            }, 0L);
        }
    }

    @Override
    public void authOnLitres(final String login, final String password, final Callback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    Oembed_.super.authOnLitres(login, password, callback);
                } catch (Throwable e) {
                    // Throwables reach the default uncaught-exception handler rather than being
                    // lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_ extends FragmentBuilder<Oembed_.FragmentBuilder_, Oembed> {

        @Override
        public Oembed build() {
            // build returns this subclass with the arguments gathered on the builder.
            Oembed_ fragment_ = new Oembed_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
