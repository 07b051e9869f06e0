/*
 * Ties Other into the fragment lifecycle: the instance registers for view-change events in
 * onCreate, keeps its root view in onCreateView, and on onViewCreated binds listView and calls
 * createView. contentView_ is the only source for view lookups and is cleared in onDestroyView.
 * updateDrawer, showToast and saveCover are moved onto the UI thread, and authOnLitres onto a
 * background task.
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

/**
 * Subclass that binds listView and runs createView. Here init_ only sets utils. Create it through
 * builder(), because plain Other gets no binding.
 */
public final class Other_
  extends Other
  implements HasViews, OnViewChangedListener
{

  /**
   * Notifier owned by this instance; each onViewCreated triggers onViewChanged through it.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Root view for lookups; null outside the span from onCreateView to onDestroyView.
   */
  private View contentView_;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Registration in init_ targets the current global notifier, hence the swap before it and the
    // restore after super.onCreate.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // A missing root gives null instead of an exception.
    return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    // Inflates main_fragment when the superclass view is null, so binding always has a root.
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.main_fragment, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clears view references once the view is gone; they are rebound when a new view is created.
    contentView_ = null;
    listView = null;
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // Assigned before super.onCreate, ahead of createView, whose swipe menu sizes its items with
    // utils.
    utils = Utils_.getInstance_(getActivity());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Notifies after the superclass has handled the view, so listView can be found.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static Other_.FragmentBuilder_ builder() {
    return new Other_.FragmentBuilder_();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // listView is bound before createView because createView reads it straight away.
    listView = ((SwipeMenuListView) hasViews.internalFindViewById(R.id.listView));
    createView();
  }

  @Override
  public void updateDrawer() {
    // Posts the inherited call to the UI thread with zero delay, so background code may call it.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        Other_.super.updateDrawer();
      }

    }
    , 0);
  }

  @Override
  public void showToast(final String msg) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        Other_.super.showToast(msg);
      }

    }
    , 0);
  }

  @Override
  public void saveCover(final String pictureAddress) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        Other_.super.saveCover(pictureAddress);
      }

    }
    , 0);
  }

  @Override
  public void authOnLitres(final String login, final String password, final Callback callback) {
    // The inherited call runs on a background thread; any Throwable is forwarded to the default
    // uncaught-exception handler.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      @Override
      public void execute() {
        try {
          Other_.super.authOnLitres(login, password, callback);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  public static class FragmentBuilder_
      extends FragmentBuilder<Other_.FragmentBuilder_, Other> {


    @Override
    public Other build() {
      // Always returns a Other_ carrying the builder's arguments.
      Other_ fragment_ = new Other_();
      fragment_.setArguments(args);
      return fragment_;
    }

  }

}
