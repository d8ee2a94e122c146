/*
 * Every constructor calls init after super, so the typeface is set however the button is created,
 * from code or from a layout.
 */
package com.mitabex.Widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.mitabex.util.AppController;

// Button in the app's regular typeface
public class FontButton extends AppCompatButton {

    public FontButton(Context context) {
        super(context);
        init();
    }

    public FontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FontButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // isInEditMode is true in the layout editor's preview, so the AppController lookup runs
        // only in the running app.
        if (!isInEditMode())
            setTypeface(AppController.getInstance().getTypeFace(0));
    }
}
