/*
 * Builds styled text in which every span covers the whole string: an underline when requested, a
 * foreground color when colorId is nonzero, and a clickable URL link when url is nonempty;
 * buildSpannable does the same with no link.
 */
package com.pribevan.mars.core.common.utils;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

public class SpannableHelper {
    public static SpannableStringBuilder buildSpannable(String string, boolean isUnderline, int colorId) {
        return buildSpannableWithUrl(string, isUnderline, colorId, "");
    }

    public static SpannableStringBuilder buildSpannableWithUrl(String string, boolean isUnderline, int colorId, String url) {
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
        spanBuilder.append(string);
        if (isUnderline) {
            spanBuilder.setSpan(new UnderlineSpan(), 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // colorId goes straight into ForegroundColorSpan, so it must be a color value rather than
        // a resource id; 0 means no color.
        if (colorId != 0) {
            spanBuilder.setSpan(new ForegroundColorSpan(colorId), 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (!url.equals("")) {
            spanBuilder.setSpan(new URLSpan(url), 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spanBuilder;
    }

}
