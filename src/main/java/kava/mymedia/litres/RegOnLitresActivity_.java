/*
 * Extends the sign-up activity with the wiring its annotations need. onCreate first registers this
 * activity for view-change notices, injects the Utils instance and applies the theme. It then lets
 * the base class create itself and sets the layout. Every setContentView overload sends a notice,
 * and onViewChanged then looks up each view by id, stores it in the matching field and calls
 * createView. IntentBuilder_ builds the intent that starts this activity from a context or from
 * either kind of fragment.
 */
package kava.mymedia.litres;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;

import kava.mymedia.R;
import kava.mymedia.Utils_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RegOnLitresActivity_ extends RegOnLitresActivity
        implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_ and super.onCreate, so registrations made
        // then go to this activity's notifier. The previous notifier is restored before the layout
        // is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate so that loadThemes applies the theme before the base
        // class's onCreate and before the layout is inflated.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here triggers the notice that binds the views and calls createView.
        setContentView(R.layout.reg_on_litres);
    }



    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        utils = Utils_.getInstance_(this);
        utils = Utils_.getInstance_(this);
        loadThemes();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    /**
     * A view missing from the layout leaves its field null. createView is called only after all
     * ten lookups, so its click wiring sees the bound fields.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        reg_login = ((EditText) hasViews.internalFindViewById(R.id.reg_login));
        reg_password = ((EditText) hasViews.internalFindViewById(R.id.reg_password));
        reg_email = ((EditText) hasViews.internalFindViewById(R.id.reg_email));
        reg_first_name = ((EditText) hasViews.internalFindViewById(R.id.reg_first_name));
        reg_middle_name = ((EditText) hasViews.internalFindViewById(R.id.reg_middle_name));
        reg_last_name = ((EditText) hasViews.internalFindViewById(R.id.reg_last_name));
        reg_phone = ((EditText) hasViews.internalFindViewById(R.id.reg_phone));
        reg_male = ((CheckBox) hasViews.internalFindViewById(R.id.reg_male));
        reg_female = ((CheckBox) hasViews.internalFindViewById(R.id.reg_female));
        button_reg_on_litres = ((Button) hasViews.internalFindViewById(R.id.button_reg_on_litres));
        createView();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, RegOnLitresActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The platform fragment's activity serves as the context, and the fragment is kept so
            // the result returns to it.
            super(fragment.getActivity(), RegOnLitresActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), RegOnLitresActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Starts the activity through the most specific launcher available: a support fragment
         * first, then a platform fragment, then an Activity via ActivityCompat. From any other
         * context it starts without a result, so requestCode is unused there.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
