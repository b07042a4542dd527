/*
 * Builds styled text by appending plain strings and inline drawables, each drawable covering seven
 * placeholder characters with a vertically centered image span; each append returns the builder so
 * calls can be chained.
 */
package com.pribevan.mars.core.common.utils.span;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

public class EmojiTextBuilder {

    private SpannableStringBuilder spannable;

    public EmojiTextBuilder() {
        spannable = new SpannableStringBuilder();
    }

    public EmojiTextBuilder appendText(String text) {
        spannable.append(text);
        return this;
    }

    public EmojiTextBuilder appendDrawable(Drawable drawable) {
        // Bounds must be set here because the centering span uses the bounds height to work out
        // its vertical offset.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        CenteredImageSpan imageSpan = new CenteredImageSpan(drawable);
        int insertIndex = this.spannable.length();
        this.spannable.append("[smile]");
        // 7 is the length of the placeholder just appended, so the span covers exactly that text.
        this.spannable.setSpan(imageSpan, insertIndex, insertIndex + 7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpannableStringBuilder getSpannable() {
        return spannable;
    }
}
