/*
 * Uploads the file named by the backup_file extra to Google Drive in one multipart request, then
 * reports the outcome with a toast and closes. onCreate shows progress and calls upload, which the
 * generated subclass runs on a background thread. upload gets a token for the first Google account
 * and send streams the request. showResult is posted back to the UI thread, where it hides
 * progress, toasts success or error, and finishes. A missing account, a null token or any caught
 * exception ends as the error toast.
 */
package kava.mymedia;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Bundle;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;

/**
 * Uploads a backup zip to Google Drive under its own name, with the token of the device's Google
 * account, shows the outcome and finishes.
 */
@EActivity
public class GoogleDriveActivity extends Activity {

    /**
     * Multipart endpoint, so one request carries both the metadata part and the content part.
     */
    static final String UPLOAD_URL = "https://www.googleapis.com/upload/drive/v3/files?uploadType=multipart";
    static final String SCOPE = "oauth2:https://www.googleapis.com/auth/drive.file";
    /**
     * Separates the body parts and must match the boundary named in the Content-Type header.
     */
    private static final String BOUNDARY = "mymedia_backup";

    @Extra("backup_file")
    String backupFile;
    @Bean
    Utils utils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        utils.showProgress(this);
        upload();
    }

    @Background
    void upload() {
        boolean uploaded = false;
        try {
            // Only the first account of type com.google is used. With none, uploaded stays false
            // and the error toast is shown.
            Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
            if (accounts.length > 0) {
                // Blocks until a token is available, so it must stay off the main thread. Passing
                // true asks the account manager to notify the user if authentication fails.
                String token = AccountManager.get(this).blockingGetAuthToken(accounts[0], SCOPE, true);
                uploaded = token != null && send(new File(backupFile), token);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after success, failure or a caught exception, so progress is hidden and the
        // activity finishes in each of those cases.
        showResult(uploaded);
    }

    private boolean send(File file, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(UPLOAD_URL).openConnection();
        connection.setConnectTimeout(15000);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Authorization", "Bearer " + token);
        connection.setRequestProperty("Content-Type", "multipart/related; boundary=" + BOUNDARY);
        OutputStream out = new DataOutputStream(connection.getOutputStream());
        // The first part is JSON metadata that gives the Drive file the local file's name; a file
        // named backup.zip becomes {"name": "backup.zip"}. The second part's header announces the
        // zip bytes that follow.
        out.write(("--" + BOUNDARY + "\r\nContent-Type: application/json; charset=UTF-8\r\n\r\n{\"name\": \""
                + file.getName() + "\"}\r\n--" + BOUNDARY + "\r\nContent-Type: application/zip\r\n\r\n").getBytes("UTF-8"));
        InputStream in = new FileInputStream(file);
        byte[] buffer = new byte[4096];
        int len;
        // Copies the file in 4096-byte chunks, so the whole zip is never held in memory.
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        // The closing boundary, ending in "--", terminates the multipart body.
        out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        out.close();
        // Only 200 counts as success. Reading the response code also completes the request and
        // waits for the reply.
        return connection.getResponseCode() == 200;
    }

    @UiThread
    void showResult(boolean uploaded) {
        utils.hideProgress();
        utils.showToast(getString(uploaded ? R.string.success : R.string.error), getApplicationContext());
        finish();
    }
}
