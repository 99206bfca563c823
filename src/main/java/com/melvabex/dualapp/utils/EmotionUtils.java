/*
 * Holds the two sets of expressions for comment input. emojiMap is filled once in the static block
 * from paired arrays of names and drawables, and colorExpression holds plain text faces. The
 * LinkedHashMap keeps insertion order, so iteration follows the arrays.
 */
package com.melvabex.dualapp.utils;

import com.melvabex.dualapp.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The comment input's emotions: image emoji, typed and stored as their text codes and drawn from
 * these drawables, in the order the input panel pages them; and plain text expressions.
 */
public class EmotionUtils {

    public static final Map<String, Integer> emojiMap = new LinkedHashMap<>();

    public static final String[] colorExpression = {"(^_^)", "(>_<)", "(T_T)", "(^o^)/", "(=_=)", "(O_O)",
            "(*^_^*)", "(-_-)zzz", "(~_~)", "(^_-)", "(>o<)"};

    static {
        String[] names = {"微笑", "大笑", "哭", "生气", "惊讶", "害羞", "得意", "流汗", "睡觉", "疑问",
                "赞", "加油", "鼓掌", "握手", "爱心", "心碎", "玫瑰", "礼物", "太阳", "月亮"};
        int[] drawables = {R.drawable.emoji_01, R.drawable.emoji_02, R.drawable.emoji_03, R.drawable.emoji_04,
                R.drawable.emoji_05, R.drawable.emoji_06, R.drawable.emoji_07, R.drawable.emoji_08,
                R.drawable.emoji_09, R.drawable.emoji_10, R.drawable.emoji_11, R.drawable.emoji_12,
                R.drawable.emoji_13, R.drawable.emoji_14, R.drawable.emoji_15, R.drawable.emoji_16,
                R.drawable.emoji_17, R.drawable.emoji_18, R.drawable.emoji_19, R.drawable.emoji_20};
        // Pairs the two arrays by index, so both must stay the same length; each code is the name
        // wrapped in square brackets, the form EmojiTextUtils matches.
        for (int i = 0; i < names.length; i++) {
            emojiMap.put("[" + names[i] + "]", drawables[i]);
        }
    }

    public static int getImgByName(String key) {
        return emojiMap.get(key);
    }
}
