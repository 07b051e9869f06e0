/*
 * Maps a media page link to the oEmbed endpoint of the site it belongs to. Each provider has a
 * list of host strings, filled by its getter. parse checks the link against every provider in
 * turn. On a match, it builds the endpoint with the link percent-encoded as a query parameter. If
 * no host matches, parse returns null.
 */
package kava.mymedia.oembed;

import android.net.Uri;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class OembedUrl {
    /**
     * The lists start empty and are filled only by the getters below.
     */
    ArrayList<String> OEmbedDailymotion=new ArrayList<>();
    ArrayList<String> OEmbedCoub=new ArrayList<>();
    ArrayList<String> OEmbedInstagram=new ArrayList<>();
    ArrayList<String> OEmbedVimeo=new ArrayList<>();
    ArrayList<String> OEmbedSoundCloud=new ArrayList<>();
    ArrayList<String> OEmbedYoutube=new ArrayList<>();


    /**
     * Each getter call appends its hosts again, so a second call on the same object leaves two
     * copies. parse calls every getter once, so each parse on the same object adds another copy.
     */
    public ArrayList<String> getOEmbedDailymotion() {
        OEmbedDailymotion.add("dailymotion.com");
        return OEmbedDailymotion;
    }

    public ArrayList<String> getOEmbedCoub() {
        OEmbedCoub.add("coub.com");
        return OEmbedCoub;
    }

    public ArrayList<String> getOEmbedInstagram() {
        OEmbedInstagram.add("instagram.com");
        return OEmbedInstagram;
    }

    public ArrayList<String> getOEmbedVimeo() {
        OEmbedVimeo.add("vimeo.com");
        return OEmbedVimeo;
    }

    public ArrayList<String> getOEmbedSoundCloud() {
        OEmbedSoundCloud.add("soundcloud.com");
        return OEmbedSoundCloud;
    }

    public ArrayList<String> getOEmbedYoutube() {
        OEmbedYoutube.add("youtube.com");
        OEmbedYoutube.add("m.youtube.com");
        OEmbedYoutube.add("www.youtube.com");
        OEmbedYoutube.add("youtu.be");
        return OEmbedYoutube;
    }


    /**
     * Hosts are matched with contains, so a host can appear anywhere in the string, not only in
     * the host part. A null url throws a NullPointerException. The provider loops run in a fixed
     * order and none of them returns early, so when a link contains hosts of two providers, the
     * later loop's endpoint wins.
     */
    public URL parse(String url) throws MalformedURLException {
        URL resultURL = null;
        ArrayList<String> Youtube = getOEmbedYoutube();
        ArrayList<String> Dailymotion = getOEmbedDailymotion();
        ArrayList<String> Instagram = getOEmbedInstagram();
        ArrayList<String> Vimeo = getOEmbedVimeo();
        ArrayList<String> Coub = getOEmbedCoub();
        ArrayList<String> SoundCloud = getOEmbedSoundCloud();

        for (String host : Youtube) {
            if (url.contains(host)) {
                resultURL = new URL("https://www.youtube.com/oembed?url=" + Uri.encode(url) + "&format=json");
                break;
            }
        }

        for (String host : Dailymotion) {
            if (url.contains(host)) {
                resultURL=new URL("https://www.dailymotion.com/services/oembed?format=json&url="+Uri.encode(url));
                break;
            }
        }

        for (String host : Instagram) {
            if (url.contains(host)) {
                resultURL=new URL("https://api.instagram.com/oembed?url="+Uri.encode(url));
                break;
            }
        }

        for (String host : Vimeo) {
            if (url.contains(host)) {
                resultURL=new URL("https://vimeo.com/api/oembed.json?url="+Uri.encode(url));
                break;
            }
        }

        for (String host : Coub) {
            if (url.contains(host)) {
                resultURL=new URL("https://coub.com/api/oembed.json?url="+Uri.encode(url));
                break;
            }
        }

        for (String host : SoundCloud) {
            if (url.contains(host)) {
                resultURL=new URL("https://soundcloud.com/oembed?url="+Uri.encode(url)+"&format=json");
                break;
            }
        }

        // Null when no provider's host appears in the link.
        return resultURL;
    }
}
