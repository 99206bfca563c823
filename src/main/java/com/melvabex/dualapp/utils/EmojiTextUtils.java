/*
 * Scans text for bracketed codes and lays an ImageSpan over each code that EmotionUtils.emojiMap
 * knows. The text keeps its characters and only their drawing changes. toSpannable and parse make
 * the same call under other names.
 */
package com.melvabex.dualapp.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Draws the emoji codes of a text (see {@link EmotionUtils#emojiMap}) as images the size of the
 * TextView's text.
 */
public class EmojiTextUtils {
    /**
     * Matches a pair of square brackets with at least one character between them and no bracket
     * inside, so [a[b] matches only [b].
     */
    private static final Pattern CODE = Pattern.compile("\\[[^\\[\\]]+\\]");

    public static SpannableString getEmojiSpannable(Context context, TextView textView, String text) {
        // Null text becomes an empty spannable, which has no matches.
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        int size = (int) textView.getTextSize();
        Matcher matcher = CODE.matcher(spannable);
        while (matcher.find()) {
            Integer drawableId = EmotionUtils.emojiMap.get(matcher.group());
            // Codes not in the map stay as plain text.
            if (drawableId != null) {
                Drawable drawable = context.getResources().getDrawable(drawableId);
                drawable.setBounds(0, 0, size, size);
                spannable.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    public static SpannableString toSpannable(Context context, TextView textView, String text) {
        return getEmojiSpannable(context, textView, text);
    }

    public static SpannableString parse(Context context, TextView textView, String text) {
        return getEmojiSpannable(context, textView, text);
    }
}
