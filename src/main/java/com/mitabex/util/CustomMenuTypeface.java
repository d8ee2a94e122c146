/*
 * Measuring and drawing both set the same stored Typeface, so the span's width and glyphs agree;
 * the family string only reaches the superclass constructor.
 */
package com.mitabex.util;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

// Span that draws its text with the given Typeface
public class CustomMenuTypeface extends TypefaceSpan {

    private final Typeface newType;

    public CustomMenuTypeface(String family, Typeface type) {
        super(family);
        newType = type;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setTypeface(newType);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(newType);
    }
}
