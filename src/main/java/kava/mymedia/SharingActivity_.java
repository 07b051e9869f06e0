/*
 * Wires SharingActivity to its views and its Utils bean, and builds intents that start it.
 * onCreate installs this instance's notifier, registers the activity as a listener, injects utils,
 * restores the previous notifier and sets the list layout. setContentView then notifies the
 * listener, and onViewChanged binds list and calls createView, so all handling runs inside
 * onCreate once views exist. IntentBuilder_ launches the activity from a support fragment, a
 * platform fragment or a context.
 */
package kava.mymedia;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SharingActivity_
    extends SharingActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered during init_; every setContentView override notifies them.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the static registration in init_ land on this instance's notifier;
        // restoring the previous one afterwards leaves other notifiers as they were.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call triggers onViewChanged, so createView runs here, after super.onCreate.
        setContentView(R.layout.list);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // utils must be set before createView runs, since the save paths call utils.currentTime.
        utils = Utils_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each content change notifies again, so a second setContentView would rebind list and
        // rerun createView.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SharingActivity_ .IntentBuilder_ intent(Context context) {
        return new SharingActivity_ .IntentBuilder_(context);
    }

    public static SharingActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new SharingActivity_ .IntentBuilder_(fragment);
    }

    public static SharingActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new SharingActivity_ .IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The view is looked up by android.R.id.list; a layout without that id leaves list null.
        list = ((ListView) hasViews.internalFindViewById(android.R.id.list));
        createView();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<SharingActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SharingActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), SharingActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), SharingActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Precedence is support fragment, then platform fragment, then an Activity context. A
            // plain context falls back to startActivity, where no result comes back and
            // requestCode goes unused. The support fragment call passes no launch options.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ == null) {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                } else {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
