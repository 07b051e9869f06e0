/*
 * Stand-in for the MaterialFancyButton library (com.rilixtech.materialfancybutton), which no
 * registry here serves: a plain button for the layouts.
 */
package com.rilixtech.materialfancybutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class MaterialFancyButton extends Button {

    public MaterialFancyButton(Context context) {
        super(context);
    }

    public MaterialFancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(String text) {
        super.setText(text);
    }
}
