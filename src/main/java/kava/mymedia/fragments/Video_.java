/*
 * Extends the Video fragment with view lookup, lifecycle wiring and thread dispatch. onCreate
 * registers this object with a private OnViewChangedNotifier, and onCreateView keeps the root view
 * it returns. onViewCreated fires that notifier, so onViewChanged looks up each widget by id,
 * attaches the avatar click handler and calls createVideoItemView. onDestroyView clears the root
 * and every widget field again. Four overridden methods forward to the Video implementation on a
 * chosen thread: three on the UI thread, and authOnLitres on a background executor.
 */
package kava.mymedia.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kava.mymedia.R;
import kava.mymedia.Utils_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Video_
extends Video
implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The private notifier is the current one only while init_ and super.onCreate run, so any
        // listener registration in that window lands on this fragment's notifier. The previous
        // notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so utils is set and loadThemes has run by the time
        // Video's own onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, because contentView_ is null
        // then. The cast is unchecked, so a view of the wrong type only fails at the caller's own
        // cast.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass may supply its own view. Only when it returns null is item_info_video
        // inflated, and it is not attached because the container attaches the returned view.
        this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.item_info_video, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the root and every widget field lets the old view hierarchy be released.
        // onViewChanged fills them again the next time a view is created.
        this.contentView_ = null;
        this.titleInfo = null;
        this.yearInfo = null;
        this.watchedFor = null;
        this.watchedForTitle = null;
        this.annoInfo = null;
        this.genreInfo = null;
        this.ratesInfo = null;
        this.typeInfo = null;
        this.actorsInfo = null;
        this.avatar = null;
        this.userRate = null;
        this.userComment = null;
        this.image_status = null;
        this.watchedForLayout = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // onCreate runs while the fragment is attached, so getActivity() gives the hosting
        // activity here.
        utils = Utils_.getInstance_(getActivity());
        loadThemes();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This must come after super.onViewCreated. It triggers onViewChanged with this object as
        // the HasViews source, so every lookup goes through internalFindViewById against
        // contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null. Of these fields, only avatar is
        // checked before use here.
        titleInfo = ((TextView) hasViews.internalFindViewById(R.id.titleInfo));
        yearInfo = ((TextView) hasViews.internalFindViewById(R.id.yearInfo));
        watchedFor = ((TextView) hasViews.internalFindViewById(R.id.watchedFor));
        watchedForTitle = ((TextView) hasViews.internalFindViewById(R.id.watchedForTitle));
        annoInfo = ((TextView) hasViews.internalFindViewById(R.id.annoInfo));
        genreInfo = ((TextView) hasViews.internalFindViewById(R.id.genreInfo));
        ratesInfo = ((TextView) hasViews.internalFindViewById(R.id.ratesInfo));
        typeInfo = ((TextView) hasViews.internalFindViewById(R.id.typeInfo));
        actorsInfo = ((TextView) hasViews.internalFindViewById(R.id.actorsInfo));
        avatar = ((ImageView) hasViews.internalFindViewById(R.id.avatar));
        userRate = ((TextView) hasViews.internalFindViewById(R.id.userRate));
        userComment = ((TextView) hasViews.internalFindViewById(R.id.userComment));
        image_status = ((ImageView) hasViews.internalFindViewById(R.id.image_status));
        watchedForLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.watchedForLayout));
        if (avatar!= null) {
            avatar.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    Video_.this.avatarClicked();
                }

            }
            );
        }
        // Runs last, after every field is bound and the avatar click handler is set.
        createVideoItemView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each known menu id runs its handler and reports the event as consumed. Any other id
        // falls through to the superclass.
        switch (item.getItemId()){
            case R.id.deleteItem:
                deleteItemSelected();
                return true;
            case R.id.shareItem:
                shareItemSelected();
                return true;
            case R.id.commentItem:
                commentItemSelected();
                return true;
            case R.id.watched:
                watchedItemSelected();
                return true;
            case R.id.copyOnClipboard:
                copyOnClipboardItemSelected();
                return true;
            case R.id.openInBrowser:
                openInBrowserItemSelected();
                return true;
            default:
                    return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void updateDrawer() {
        // Whatever thread calls this, the Video implementation is handed to the UI thread with
        // zero delay and runs there. The caller does not wait for it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                Video_ . super .updateDrawer();
            }

        }, 0L);
    }

    @Override
    public void showToast(final String message) {
        // message is final so the Runnable can capture it. The UI-thread handoff is the same as in
        // updateDrawer.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                Video_ . super .showToast(message);
            }

        }, 0L);
    }

    @Override
    public void saveCover(final String uri) {
        // uri is captured the same way, and the superclass saveCover runs on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                Video_ . super .saveCover(uri);
            }

        }, 0L);
    }

    @Override
    public void authOnLitres(final String username, final String password, final Callback callback) {
        // Runs the Video implementation as a background task with no delay and an empty serial
        // key. This method returns before authentication finishes, so results come back only
        // through callback.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    Video_ . super .authOnLitres(username, password, callback);
                } catch (Throwable e) {
                    // Any Throwable from the superclass call goes to the default
                    // uncaught-exception handler on the worker thread, so it is not silently
                    // dropped inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * A fragment builder for {@link Video}, which can be used to instantiate {@link Video} and inject its arguments.
     */
    public static class FragmentBuilder_
    extends FragmentBuilder<FragmentBuilder_, Video>
    {


        @Override
        public Video build() {
            // build returns this subclass, so the lifecycle wiring above applies. args is the
            // bundle collected by the FragmentBuilder base.
            Video_ fragment_ = new Video_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
