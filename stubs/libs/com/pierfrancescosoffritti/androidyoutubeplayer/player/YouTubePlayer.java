/*
 * Stand-in for the android-youtube-player library, a video player that is not rebuilt here: the
 * player keeps its listeners and shows, in its view, the id of the video it was cued with.
 */
package com.pierfrancescosoffritti.androidyoutubeplayer.player;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener;

public interface YouTubePlayer {

    boolean addListener(AbstractYouTubePlayerListener listener);

    void cueVideo(String videoId, float startSeconds);
}
