/*
 * Stand-in for the MaterialFilePicker library (com.nbsp.materialfilepicker), which no registry here
 * serves. Lists the folders and the files whose names match the filter, from external storage; a
 * folder opens, "..", or back, goes up, and a file is returned in the extra "result_file_path" with
 * RESULT_OK.
 */
package com.nbsp.materialfilepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class FilePickerActivity extends Activity {

    public static final String EXTRA_FILTER = "filter";
    public static final String RESULT_FILE_PATH = "result_file_path";

    private final File root = Environment.getExternalStorageDirectory();
    private File folder = root;
    private Pattern filter;
    private final List<File> entries = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String pattern = getIntent().getStringExtra(EXTRA_FILTER);
        filter = pattern == null ? null : Pattern.compile(pattern);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File chosen = entries.get(position);
                if (chosen.isDirectory()) {
                    show(chosen);
                } else {
                    setResult(RESULT_OK, new Intent().putExtra(RESULT_FILE_PATH, chosen.getPath()));
                    finish();
                }
            }
        });
        setContentView(list);
        show(root);
    }

    @Override
    public void onBackPressed() {
        if (folder.equals(root)) {
            super.onBackPressed();
        } else {
            show(folder.getParentFile());
        }
    }

    private void show(File dir) {
        folder = dir;
        setTitle(dir.getPath());
        entries.clear();
        adapter.clear();
        // Unlike the library's RecyclerView list, this stub shows bare names in a ListView, with a
        // ".." row for the parent folder and "/" after each folder name.
        if (!dir.equals(root)) {
            entries.add(dir.getParentFile());
            adapter.add("..");
        }
        File[] files = dir.listFiles();
        if (files == null) {
            files = new File[0];
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory() || filter == null || filter.matcher(file.getName()).matches()) {
                entries.add(file);
                adapter.add(file.isDirectory() ? file.getName() + "/" : file.getName());
            }
        }
    }
}
