/*
 * Wraps the Books fragment with AndroidAnnotations wiring. During onCreate it registers for
 * view-change events, gets the shared utils instance and calls loadThemes before the base
 * onCreate. After onViewCreated it binds listView and runs createView. Display and login methods
 * are moved onto the UI or a background thread. onDestroyView releases listView together with the
 * root view.
 */
package kava.mymedia.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baoyz.swipemenulistview.SwipeMenuListView;

import kava.mymedia.R;
import kava.mymedia.Utils_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Books_
  extends Books
  implements HasViews, OnViewChangedListener
{

  /**
   * Collects the listeners registered during onCreate and notifies them when the view has been
   * created.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Root view searched by internalFindViewById; null outside the interval from onCreateView to
   * onDestroyView.
   */
  private View contentView_;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Makes this fragment's notifier the current one while init_ runs, so its self-registration
    // lands here; the earlier notifier is saved for restoring.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Injection and theme loading happen before super.onCreate, so the theme is applied before the
    // base class does its setup.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    // Puts back the notifier that was current before, so this fragment does not capture later
    // registrations.
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // A null return before the view exists means bound fields can be null in that window.
    return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      // Fallback layout used only when the base class returns no view; attachToRoot is false
      // because the fragment manager attaches it.
      contentView_ = inflater.inflate(R.layout.main_fragment, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Dropping the root and the list lets the old view hierarchy be released; with retained
    // instances the fragment outlives its views.
    contentView_ = null;
    listView = null;
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // utils must be set before loadThemes, which uses it.
    utils = Utils_.getInstance_(getActivity());
    loadThemes();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Notifies the registered listener, this fragment, so the list is bound only after the view
    // exists.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static Books_.FragmentBuilder_ builder() {
    return new Books_.FragmentBuilder_();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Yields null when the layout lacks R.id.listView, and createView would then fail on first
    // use.
    listView = ((SwipeMenuListView) hasViews.internalFindViewById(R.id.listView));
    // Runs the @AfterViews method only after listView is assigned.
    createView();
  }

  @Override
  public void updateDrawer() {
    // Posts the base call to the main thread with no delay and returns at once, so it can be
    // called from any thread.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        Books_.super.updateDrawer();
      }

    }
    , 0);
  }

  @Override
  public void showToast(final String msg) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        Books_.super.showToast(msg);
      }

    }
    , 0);
  }

  @Override
  public void saveCover(final String pictureAddress) {
    // Like the two methods above, the base saveCover runs later on the main thread, not within
    // this call.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        Books_.super.saveCover(pictureAddress);
      }

    }
    , 0);
  }

  @Override
  public void authOnLitres(final String login, final String password, final Callback callback) {
    // Runs the base login on the background executor with no id or serial, so it is not queued
    // behind other tasks and cannot be cancelled by id; results travel through callback.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      @Override
      public void execute() {
        try {
          Books_.super.authOnLitres(login, password, callback);
        } catch (Throwable e) {
          // Errors on the worker thread are forwarded to the default uncaught-exception handler
          // rather than swallowed.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  public static class FragmentBuilder_
      extends FragmentBuilder<Books_.FragmentBuilder_, Books> {


    @Override
    public Books build() {
      // Creates the wrapping subclass so the wiring takes effect, then sets the arguments gathered
      // by the builder.
      Books_ fragment_ = new Books_();
      fragment_.setArguments(args);
      return fragment_;
    }

  }

}
