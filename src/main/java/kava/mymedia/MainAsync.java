/*
 * An AsyncTask that only writes log lines under the tag "MyMedia": doInBackground returns a fixed
 * string, which onPostExecute then logs. doInBackground never publishes progress, so
 * onProgressUpdate runs only if progress values come from elsewhere.
 */
package kava.mymedia;

import android.os.AsyncTask;
import android.util.Log;

public class MainAsync extends AsyncTask<Void, Integer, String> {

    @Override
    protected void onPreExecute() {
        Log.d("MyMedia", "On pre Exceute......");
    }

    @Override
    protected String doInBackground(Void... params) {
        return "You are at PostExecute";
    }

    @Override
    protected void onProgressUpdate(Integer... a) {
        // a[0] needs at least one progress value.
        Log.d("MyMedia", "You are in progress update ... " + a[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        Log.d("MyMedia", "" + result);
    }

}
