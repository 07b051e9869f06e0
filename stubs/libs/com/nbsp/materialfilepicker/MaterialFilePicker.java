/*
 * Stand-in for the MaterialFilePicker library (com.nbsp.materialfilepicker), which no registry here
 * serves: opens FilePickerActivity for a result, with the names it lists filtered by a pattern.
 */
package com.nbsp.materialfilepicker;

import android.app.Activity;
import android.content.Intent;

import java.util.regex.Pattern;

public class MaterialFilePicker {

    private Activity activity;
    private int requestCode;
    private Pattern filter;

    public MaterialFilePicker withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public MaterialFilePicker withRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public MaterialFilePicker withFilter(Pattern filter) {
        this.filter = filter;
        return this;
    }

    public void start() {
        Intent intent = new Intent(activity, FilePickerActivity.class);
        if (filter != null) {
            intent.putExtra(FilePickerActivity.EXTRA_FILTER, filter.pattern());
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
