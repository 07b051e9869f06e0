/*
 * Subclass of OmdbSearch that connects it to its lifecycle and threads. onCreate sets utils and
 * registers for view notification, onCreateView inflates the layout when the parent gives none,
 * and onViewCreated triggers initViews once the view exists. updateDrawer, showToast and saveCover
 * are posted to the UI thread, while doInBackground and authOnLitres run on BackgroundExecutor, so
 * all of them return to their caller at once.
 */
package kava.mymedia.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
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

public final class OmdbSearch_
  extends OmdbSearch
  implements HasViews, OnViewChangedListener
{

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private View contentView_;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The notifier is swapped in while init_ runs, so the registration attaches to this instance,
    // and the previous one is restored afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Returns null before onCreateView and after onDestroyView.
    return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    // Inflates the fragment's layout when the parent class gives no view.
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.videofromomdb, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Dropped so that lookups after the view is destroyed return null instead of reaching old
    // views.
    contentView_ = null;
  }

  private void init_(Bundle savedInstanceState) {
    utils = Utils_.getInstance_(getActivity());
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Leads to onViewChanged and then initViews, so initViews only runs after the view exists.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static FragmentBuilder_ builder() {
    return new FragmentBuilder_();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    initViews();
  }

  @Override
  public void updateDrawer() {
    // Posted with no delay; when a caller on a background thread, such as searchVideo, calls this,
    // the work still runs on the UI thread.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        OmdbSearch_.super.updateDrawer();
      }
    }, 0L);
  }

  @Override
  public void showToast(final String message) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        OmdbSearch_.super.showToast(message);
      }
    }, 0L);
  }

  @Override
  public void saveCover(final String url) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        OmdbSearch_.super.saveCover(url);
      }
    }, 0L);
  }

  @Override
  public void authOnLitres(final String email, final String password, final Callback callback) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          OmdbSearch_.super.authOnLitres(email, password, callback);
        } catch (Throwable e) {
          // Exceptions from the background task go to the default uncaught handler instead of
          // being lost in the executor.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    }
    );
  }

  @Override
  void doInBackground() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          // search and moreMovie call this from the UI thread, and the request runs here on a
          // background thread instead.
          OmdbSearch_.super.doInBackground();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    }
    );
  }

  public static class FragmentBuilder_
      extends FragmentBuilder<FragmentBuilder_, OmdbSearch >
  {

    @Override
    public OmdbSearch build() {
      // The builder returns this subclass, with its arguments attached, in place of a plain
      // OmdbSearch.
      OmdbSearch_ fragment_ = new OmdbSearch_();
      fragment_.setArguments(args);
      return fragment_;
    }

  }

}
