/*
 * Builds a SpannableString whose text from one to the end is split at two and three into three
 * runs. Each run gets its own absolute size after StringUtils2.dpToPx conversion, and text before
 * one keeps the view's own size.
 */
package com.evrolio.android.ui.span;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;

import com.evrolio.android.util.StringUtils2;

public class SegmentedTextSpans {
    //将全文分为3段的span，并根据每段的边界和大小进行渲染
    public static SpannableString create(Context context, String text, int one, int sizeOne, int two, int sizeTwo, int three, int sizeThree) {
        SpannableString spannableString = new SpannableString(text);
        // The indices must satisfy 0 ≤ one ≤ two ≤ three ≤ length, or setSpan throws. For example,
        // '¥12.50' with one=0, two=1, three=3 sizes '¥', '12' and '.50' separately.
        spannableString.setSpan(new AbsoluteSizeSpan(StringUtils2.dpToPx(sizeOne)), one, two, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(StringUtils2.dpToPx(sizeTwo)), two, three, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(StringUtils2.dpToPx(sizeThree)), three, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

}
