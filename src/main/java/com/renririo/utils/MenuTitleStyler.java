/*
 * Wraps the given string in a SpannableString with a single ForegroundColorSpan that runs from
 * index 0 to its full length.
 */
package com.renririo.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Colours a menu or action bar title: the whole text in one colour.
 */
public class MenuTitleStyler {

    public static CharSequence colorize(Context context, String text, int color) {
        SpannableString title = new SpannableString(text);
        // SPAN_INCLUSIVE_INCLUSIVE also gives the colour to text that is later inserted at either
        // end of the span.
        title.setSpan(new ForegroundColorSpan(color), 0, title.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return title;
    }
}
