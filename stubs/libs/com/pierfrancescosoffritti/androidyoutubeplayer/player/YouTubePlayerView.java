/*
 * Stand-in for the android-youtube-player library, a video player that is not rebuilt here. The
 * view hands its init listener a player that keeps its listeners and tells them it is ready; a
 * cued video shows as its id.
 */
package com.pierfrancescosoffritti.androidyoutubeplayer.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerInitListener;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlayerView extends FrameLayout {

    private final TextView cued;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cued = new TextView(context);
        addView(cued);
    }

    public void initialize(YouTubePlayerInitListener initListener, boolean handleNetworkEvents) {
        final List<AbstractYouTubePlayerListener> listeners = new ArrayList<>();
        initListener.onInitSuccess(new YouTubePlayer() {
            @Override
            public boolean addListener(AbstractYouTubePlayerListener listener) {
                return listeners.add(listener);
            }

            @Override
            public void cueVideo(String videoId, float startSeconds) {
                cued.setText("YouTube: " + videoId);
            }
        });
        for (AbstractYouTubePlayerListener listener : listeners) {
            listener.onReady();
        }
    }
}
