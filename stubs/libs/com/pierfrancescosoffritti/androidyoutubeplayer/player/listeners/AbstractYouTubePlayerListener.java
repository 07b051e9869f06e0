/*
 * Stand-in for the android-youtube-player library, a video player that is not rebuilt here: a
 * player listener whose events do nothing unless overridden.
 */
package com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners;

public abstract class AbstractYouTubePlayerListener {

    public void onReady() {
    }
}
