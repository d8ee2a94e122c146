/*
 * Sets the app's regular typeface, index 0 from AppController, on the view in every constructor,
 * so views built in code and views inflated from layouts look the same.
 */
package com.mitabex.Widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.mitabex.util.AppController;

// TextView in the app's regular typeface
public class FontTextView extends AppCompatTextView {

    public FontTextView(Context context) {
        super(context);
        init();
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Skipped when the view is drawn by the layout editor instead of the running app.
        if (!isInEditMode())
            setTypeface(AppController.getInstance().getTypeFace(0));
    }
}
