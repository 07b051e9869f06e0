/*
 * Stand-in for the ImagePreview library (com.himangi.imagepreview), which no registry here serves:
 * shows the image at CURRENT_ITEM of IMAGE_LIST (a file path or a URL) on the whole screen.
 */
package com.himangi.imagepreview;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class ImagePreviewActivity extends Activity {

    public static final String IMAGE_LIST = "IMAGE_LIST";
    public static final String CURRENT_ITEM = "CURRENT_ITEM";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(image);
        ArrayList<String> images = getIntent().getStringArrayListExtra(IMAGE_LIST);
        int current = getIntent().getIntExtra(CURRENT_ITEM, 0);
        if (images != null && current < images.size()) {
            String path = images.get(current);
            if (path.startsWith("http://") || path.startsWith("https://")) {
                Picasso.with(this).load(path).into(image);
            } else {
                Picasso.with(this).load(new File(path)).into(image);
            }
        }
    }
}
