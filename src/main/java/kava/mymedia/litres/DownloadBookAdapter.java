/*
 * Downloads book archives into the app's folders through the shared Utils_ downloader. A trial
 * fragment goes to the fragments folder under a path built from the zero-padded id. A full book
 * goes to the books folder on a background thread while the caller sleeps in 500 ms steps. payBook
 * requests a purchase on a worker thread and records the outcome in the static status. On success
 * it downloads the book from that same worker, and it returns status once the worker raises its
 * done flag.
 */
package kava.mymedia.litres;

import android.content.Context;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import kava.mymedia.MainActivity;
import kava.mymedia.Utils_;

public class DownloadBookAdapter {

    public void getFragment(final Context context, final String aid, final String trial) throws IOException {

        final String bookfilename = MainActivity.fragmentsfolder + aid + ".zip";

        // Nothing is downloaded unless trial is "0" and aid has fewer than 8 characters.
        if (trial.equals("0") && aid.length() < 8) {
            // pad the id with leading zeros to 8 digits; the trial path is built from its digit pairs
            String buf = aid;
            for (int i = buf.length(); i < 8; i++) {
                buf = "0" + buf;
            }
            char c1[] = new char[2];
            char c2[] = new char[2];
            char c3[] = new char[2];
            buf.getChars(0, 2, c1, 0);
            buf.getChars(2, 4, c2, 0);
            buf.getChars(4, 6, c3, 0);

            // For aid "12345", the padded id "00012345" yields the folder segments 00, 01 and 23
            // and the file 00012345.fb2.zip. Only the first three digit pairs form folders.
            URL fullpath = new URL("https://robot.litres.ru/static/trials/" + c1[0] + c1[1] + "/" + c2[0] + c2[1] + "/" + c3[0] + c3[1] + "/" + buf + ".fb2.zip");
            Utils_.getInstance_(context).downloadFile(fullpath.toString(), bookfilename);
        }
    }

    public void getFullBook(final Context context, final String aid, final String sid) throws IOException {

        // A one-element array lets the anonymous thread set the done flag that the calling thread
        // polls below. The method returns only after the download call has returned.
        final int[] res = {0};
        new Thread(new Runnable() {
            public void run() {
                final String bookfilename = MainActivity.booksfolder + aid + ".zip";
                URL fullpath;
                try {
                    fullpath = new URL("https://robot.litres.ru/pages/catalit_download_book/?sid=" + sid + "&art=" + aid);
                    Utils_.getInstance_(context).downloadFile(fullpath.toString(), bookfilename);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                // The flag is set even when the URL is malformed, so the polling loop also ends in
                // that case.
                res[0] = 1;
            }
        }).start();
        while (res[0] == 0) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This field is static, so it holds the outcome of the latest purchase across all instances.
     * The worker writes it before raising the done flag that payBook waits on.
     */
    public static String status;

    public String payBook(final Context context, final String aid, final String sid) throws Exception {

        final int[] res = {0};
        new Thread(new Runnable() {
            public void run() {
                final String bookfilename = MainActivity.booksfolder + aid + ".zip";
                URL fullpath;
                try {
                    fullpath = new URL("https://robot.litres.ru/pages/purchase_book/?sid=" + sid + "&art=" + aid + "&lfrom=5024935");
                    PurchaseBookLitres.Purchase purchase = new PurchaseBookLitres().fetch(fullpath);
                    // An expired session answers with the authorization-failed element and no
                    // error attribute. Otherwise an absent error attribute reads as "", which is
                    // taken as success. The book download then runs from this worker, which waits
                    // for it to finish.
                    if (purchase.getAuthFailed().equals("1")) {
                        status = "authfailed";
                        res[0] = 1;
                    } else if (purchase.getError().equals("")) {
                        getFullBook(context, aid, sid);
                        status = "ok";
                        res[0] = 1;
                    } else {
                        status = purchase.getError();
                        res[0] = 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
        while (res[0] == 0) {
            Thread.sleep(500);
        }
        // On the normal paths the value is "authfailed", "ok" or the server's error attribute
        // text.
        return status;
    }

}
