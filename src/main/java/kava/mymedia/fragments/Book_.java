/*
 * Wraps the Book fragment with AndroidAnnotations wiring. During onCreate it registers itself as a
 * view-change listener, injects the shared utils instance and loads the theme, all before the base
 * onCreate runs. When the base class supplies no view, onCreateView inflates item_info_book. After
 * onViewCreated, the notifier calls onViewChanged, which looks up each widget field, hooks the
 * avatar click and then builds the book item view. Menu choices go to Book handlers, four methods
 * are moved onto the UI thread or a background thread, and onDestroyView drops every view
 * reference.
 */
package kava.mymedia.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import kava.mymedia.R;
import kava.mymedia.Utils_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Book_
  extends Book
  implements HasViews, OnViewChangedListener
{

  /**
   * Per-instance notifier that collects listeners registered while onCreate runs and later tells
   * them the views exist.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Root view kept so internalFindViewById can search it; null before onCreateView and after
   * onDestroyView.
   */
  private View contentView_;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Swaps in this fragment's notifier as the current one, so the registration inside init_ goes
    // to it and not to another component's notifier; the previous one is kept for restoring.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Runs before super.onCreate, so utils and the loaded theme are already in place when the base
    // onCreate executes.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    // Restores the earlier notifier so later registrations elsewhere are not captured by this
    // fragment.
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Returns null whenever there is no content view yet, so view fields bound through this can be
    // null outside the view's lifetime.
    return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The base class may supply its own view; the inflation below is only a fallback.
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      // attachToRoot is false because the fragment manager adds the returned view to the container
      // itself.
      contentView_ = inflater.inflate(R.layout.item_info_book, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clearing the root and every bound widget stops the fragment from holding a destroyed view
    // hierarchy; the fields stay null until the next onViewChanged.
    contentView_ = null;
    titleInfo = null;
    authorInfo = null;
    yearInfo = null;
    annoInfo = null;
    avatar = null;
    userRate = null;
    ratesInfo = null;
    userComment = null;
    number = null;
    numberInfo = null;
    image_status = null;
    toolbar = null;
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // Utils_ hands out a shared instance keyed off the activity; repeating the call yields the
    // same object for that activity.
    utils = Utils_.getInstance_(getActivity());
    utils = Utils_.getInstance_(getActivity());
    loadThemes();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Fires onViewChanged for every listener registered with this fragment's notifier, here the
    // fragment itself.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static Book_.FragmentBuilder_ builder() {
    return new Book_.FragmentBuilder_();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Each lookup returns null if the layout lacks that id, so the fields below may be null.
    titleInfo = ((TextView) hasViews.internalFindViewById(R.id.titleInfo));
    authorInfo = ((TextView) hasViews.internalFindViewById(R.id.authorInfo));
    yearInfo = ((TextView) hasViews.internalFindViewById(R.id.yearInfo));
    annoInfo = ((TextView) hasViews.internalFindViewById(R.id.annoInfo));
    avatar = ((ImageView) hasViews.internalFindViewById(R.id.avatar));
    userRate = ((TextView) hasViews.internalFindViewById(R.id.userRate));
    ratesInfo = ((TextView) hasViews.internalFindViewById(R.id.ratesInfo));
    userComment = ((TextView) hasViews.internalFindViewById(R.id.userComment));
    number = ((TextView) hasViews.internalFindViewById(R.id.number));
    numberInfo = ((TextView) hasViews.internalFindViewById(R.id.numberInfo));
    image_status = ((ImageView) hasViews.internalFindViewById(R.id.image_status));
    toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
    View view_avatar = hasViews.internalFindViewById(R.id.avatar);
    // The click handler is attached only when the layout actually contains the avatar view.
    if (view_avatar!= null) {
      view_avatar.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          Book_.this.avatarClicked();
        }

      }
      );
    }
    // Called last, after every field is bound, so the view-building code can use the widgets.
    createBookItemView();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Each known id runs its Book handler and returns true to mark the event consumed; any other
    // id falls through to the base implementation.
    int item_id = item.getItemId();
    if (item_id == R.id.read) {
      readSelected();
      return true;
    } else {
      if (item_id == R.id.deleteItem) {
        deleteNoteSelected();
        return true;
      } else {
        if (item_id == R.id.shareItem) {
          shareItemSelected();
          return true;
        } else {
          if (item_id == R.id.commentItem) {
            commentItemSelected();
            return true;
          } else {
            if (item_id == R.id.readed) {
              readedItemSelected();
              return true;
            } else {
              if (item_id == R.id.copyOnClipboard) {
                copyOnClipboardItemSelected();
                return true;
              } else {
                if (item_id == R.id.openInBrowser) {
                  openInBrowserItemSelected();
                  return true;
                } else {
                  // Unmatched items, such as the toolbar's own actions, are left to the
                  // superclass.
                  return super.onOptionsItemSelected(item);
                }
              }
            }
          }
        }
      }
    }
  }

  @Override
  public void updateDrawer() {
    // Queues the base implementation on the main thread with no delay, so callers on any thread
    // can use it; the call returns before the work runs.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        Book_.super.updateDrawer();
      }

    }
    , 0);
  }

  @Override
  public void showToast(final String msg) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        Book_.super.showToast(msg);
      }

    }
    , 0);
  }

  @Override
  public void saveCover(final String pictureAddress) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        Book_.super.saveCover(pictureAddress);
      }

    }
    , 0);
  }

  @Override
  public void authOnLitres(final String login, final String password, final Callback callback) {
    // Runs the base login on the background executor; the empty id and serial put it in no cancel
    // group or serial queue, and the caller gets no result back except through callback.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      @Override
      public void execute() {
        try {
          Book_.super.authOnLitres(login, password, callback);
        } catch (Throwable e) {
          // Any failure, including an Error, is handed to the default uncaught-exception handler
          // instead of being lost on the worker thread.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  public static class FragmentBuilder_
      extends FragmentBuilder<Book_.FragmentBuilder_, Book> {


    @Override
    public Book build() {
      // Builds the wrapping subclass so that all the wiring above takes effect, and attaches the
      // arguments collected by the builder; the result is typed as the plain Book.
      Book_ fragment_ = new Book_();
      fragment_.setArguments(args);
      return fragment_;
    }

  }

}
