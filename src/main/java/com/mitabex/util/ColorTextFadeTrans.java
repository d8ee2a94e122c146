/*
 * Transition set that fades views out and then fades them back in, using the transitionseverywhere
 * library.
 */
package com.mitabex.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.transitionseverywhere.Fade;
import com.transitionseverywhere.TransitionSet;

public class ColorTextFadeTrans extends TransitionSet {

    public ColorTextFadeTrans() {
        init();
    }

    /**
     * Used when the transition is inflated from XML; init still runs to add the two fades.
     */
    public ColorTextFadeTrans(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Sequential ordering makes the fade-in start only after the fade-out ends, instead of
        // both running at once.
        setOrdering(ORDERING_SEQUENTIAL);
        addTransition(new Fade(Fade.MODE_OUT))
                .addTransition(new Fade(Fade.MODE_IN));
    }

}
