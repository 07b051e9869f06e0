/*
 * Shows one stored media item, read by row id from the notes database: title, author, user rating,
 * comment, and either a local cover image or an embedded YouTube player. After the views are
 * bound, createOembedItemView opens the database helper, and fillData loads the row into fields
 * and views. setHasOptionsMenu comes last, so title is already set when onCreateOptionsMenu puts
 * it on the toolbar. The menu actions delete the item and its cover, edit the comment and rating
 * (rereading the row on success), copy the source link, or open it in a browser.
 */
package kava.mymedia.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerInitListener;
import com.squareup.picasso.Picasso;

import java.io.File;

import kava.mymedia.R;
import kava.mymedia.adapter.NotesDbAdapter;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.item_info_oembed)
public class Oembed extends BaseFragment
{
    @ViewById TextView titleInfo;
    @ViewById TextView userRate;
    @ViewById TextView userComment;
    @ViewById ImageView avatar;
    @ViewById TextView authorInfo;
    @ViewById YouTubePlayerView youtube_player_view;

    /**
     * The activity's toolbar, looked up in createOembedItemView; onCreateOptionsMenu needs it to
     * be set.
     */
    private Toolbar toolbar;
    /**
     * Current row for this item, replaced each time fillData runs and handed to createInputAlert.
     */
    private Cursor c;
    private NotesDbAdapter mDbHelper;

    @AfterInject
    void loadThemes()
    {
        // Runs after injection, when utils is already assigned.
        utils.loadTheme(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing the toolbar's menu first drops items left by the previous screen before this
        // fragment's menu is inflated.
        toolbar.getMenu().clear();
        inflater.inflate(R.menu.item_info_oembed, menu);
        toolbar.setTitle(title);
    }

    @AfterViews
    void createOembedItemView()
    {
        in = Integer.valueOf(item_id);
        mDbHelper = new NotesDbAdapter(getActivity());
        // The helper must be open before fillData queries it.
        mDbHelper.open();


        toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(null);
        fillData();
        setHasOptionsMenu(true);
    }

    private void fillData()
    {
        c = mDbHelper.fetchNoteWithRowId(in);
        // Hands the cursor to the activity, which then manages it along with its own lifecycle.
        getActivity().startManagingCursor(c);

        toolbar.setTitle(null);

        // getColumnIndex returns -1 for a missing column and getString then throws, so the row
        // must contain every column read here.
        title = c.getString(c.getColumnIndex("title"));
        comments = c.getString(c.getColumnIndex("comments"));
        userrate = c.getString(c.getColumnIndex("userrate"));
        author = c.getString(c.getColumnIndex("author"));
        coverurl = c.getString(c.getColumnIndex("coverurl"));
        sourceurl = c.getString(c.getColumnIndex("sourcetype"));

        // An empty comment shows a placeholder at the smaller size 12; real text uses size 16.
        if (comments.equals(""))
        {
            utils.setText(userComment, getString(R.string.empty_data));
            userComment.setTextSize(12);
        }
        else
        {
            utils.setText(userComment, comments);
            userComment.setTextSize(16);
        }

        // A rating stored as "0" means no rating, so a placeholder is shown instead.
        if (userrate.equals("0"))
        {
            utils.setText(userRate, getString(R.string.rate_unavailable));
            userRate.setTextSize(12);
        }
        else
        {
            utils.setText(userRate, String.valueOf(userrate));
            userRate.setTextSize(16);
        }

        utils.setText(titleInfo, title);
        utils.setText(authorInfo, author);

        // coverurl is treated as a local file path.
        File file = new File(coverurl);

        // If the source link contains either host name, the cover is hidden and the player is
        // shown; otherwise the cover file decides the image.
        if (sourceurl.contains("youtube") || sourceurl.contains("youtu.be"))
        {
            avatar.setVisibility(View.GONE);
            youtube_player_view.setVisibility(View.VISIBLE);
            initYoutube();
        }
        else
        {
            if (!file.exists())
            {
                avatar.setImageDrawable(getResources().getDrawable(R.drawable.empty_cover));
            }
            else
            {
                // If loading the file fails, Picasso falls back to the same empty cover.
                Picasso.with(getActivity()).load(file).error(R.drawable.empty_cover).into(avatar);
            }
        }
    }

    private void initYoutube()
    {
        YouTubePlayerInitListener youTubeListener;
        youTubeListener = new YouTubePlayerInitListener() {
            @Override
            public void onInitSuccess(@NonNull final YouTubePlayer initializedYouTubePlayer)
            {
                initializedYouTubePlayer.addListener(new AbstractYouTubePlayerListener() {
                    @Override
                    public void onReady()
                    {
                        // Video id is the last path segment, without a "watch?v=" prefix
                        String videoId = sourceurl.replaceFirst(".*/", "").replaceFirst("watch\\?v=", "");
                        // For a source ending in "/watch?v=abc123", the first replace drops
                        // everything through the last slash, leaving "watch?v=abc123", and the
                        // second replace leaves "abc123". Ids shorter than two characters are not
                        // cued.
                        if (videoId.length() > 1){
                            // Cues the video from second 0.
                            initializedYouTubePlayer.cueVideo(videoId, 0);
                        }
                    }
                });

            }
        };

        // The listener above cues the video only after the player reports it is ready.
        youtube_player_view.initialize(youTubeListener, true);
    }

    @Click
    void avatarClicked()
    {
        openCover(coverurl);
    }

    @OptionsItem(R.id.deleteItem)
    void deleteItemSelected()
    {
        File file = new File(coverurl);

        if (file.exists())
        {
            // The delete result is ignored. Because the cover is removed before the database row,
            // it is gone even if deleteNote fails.
            file.delete();
        }

        if (mDbHelper.deleteNote(Long.valueOf(item_id)))
        {
            Toast.makeText(getActivity(), getString(R.string.deleted), Toast.LENGTH_SHORT).show();
            // On success the drawer is refreshed, then back navigation leaves the screen of the
            // now-deleted item.
            mainActivity.drawerUpdate();
            mainActivity.onBackPressed();
        }
        else
        {
            Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }

    @OptionsItem(R.id.commentItem)
    void commentItemSelected()
    {
        // The texts shown on screen are read back, so an item without a comment or rating passes
        // the placeholder strings.
        String comment = userComment.getText().toString();
        String rate = userRate.getText().toString();
        createInputAlert(in, comment, rate, c, 1, new Callback()
        {
            @Override
            public void onSuccess()
            {
                // Rereads the row so the screen shows the saved comment and rating.
                fillData();
            }

            @Override
            public void onFail()
            {
            }
        });
    }

    @OptionsItem(R.id.copyOnClipboard)
    void copyOnClipboardItemSelected()
    {
        utils.copyOnClipboard(getActivity(), sourceurl);
        Toast.makeText(getActivity(), getActivity().getString(R.string.copied), Toast.LENGTH_SHORT).show();
    }

    @OptionsItem(R.id.openInBrowser)
    void openInBrowserItemSelected()
    {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        // startActivity throws ActivityNotFoundException when no app can open the parsed link.
        browserIntent.setData(Uri.parse(sourceurl));
        startActivity(browserIntent);
    }
}
