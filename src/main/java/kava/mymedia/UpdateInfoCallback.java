/*
 * Lets update tasks report that they succeeded or failed.
 */
package kava.mymedia;

public interface UpdateInfoCallback {
    void onSuccess();
    void onFailed();
}
