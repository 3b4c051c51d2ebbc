/*
 * Finds emoji code points in chat text and marks each one with a span that draws it 1.25 times the
 * text size. It also supplies the fixed list of emoji strings the panel shows. applyEmojis walks a
 * range code point by code point, widens a match to take a following variation selector, and skips
 * characters that already carry an EmojiSpan, so the same range can be processed again safely.
 * buildEmojiSpannable wraps a plain String and runs applyEmojis over the given part.
 */
package com.evrolio.android.nim.emoji;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

/**
 * 聊天文字里的表情。表情就是 Unicode 表情字符（表情面板给出的也是这些字符），
 * 这里给它们加上 span，让表情在输入框和消息气泡里比文字大一些。
 */
public class EmojiSpanHelper {

    /**
     * 表情比文字大的倍数
     */
    private static final float EMOJI_SCALE = 1.25f;

    /**
     * 表情面板里的表情，按显示顺序
     */
    private static final int[] PANEL_EMOJIS = {
            0x1F600, 0x1F601, 0x1F602, 0x1F603, 0x1F604, 0x1F605, 0x1F606, 0x1F607,
            0x1F608, 0x1F609, 0x1F60A, 0x1F60B, 0x1F60C, 0x1F60D, 0x1F60E, 0x1F60F,
            0x1F610, 0x1F611, 0x1F612, 0x1F613, 0x1F614, 0x1F615, 0x1F616, 0x1F617,
            0x1F618, 0x1F619, 0x1F61A, 0x1F61B, 0x1F61C, 0x1F61D, 0x1F61E, 0x1F61F,
            0x1F620, 0x1F621, 0x1F622, 0x1F623, 0x1F624, 0x1F625, 0x1F626, 0x1F627,
            0x1F628, 0x1F629, 0x1F62A, 0x1F62B, 0x1F62C, 0x1F62D, 0x1F62E, 0x1F62F,
            0x1F630, 0x1F631, 0x1F632, 0x1F633, 0x1F634, 0x1F635, 0x1F636, 0x1F637,
            0x1F44D, 0x1F44E, 0x1F44F, 0x1F64F, 0x1F4AA, 0x2764, 0x1F494, 0x1F339,
            0x1F389, 0x2615
    };

    /**
     * 只用来标记表情的 span，和别的字号 span 区分开，重复处理时不会叠加。
     */
    private static class EmojiSpan extends RelativeSizeSpan {
        EmojiSpan() {
            super(EMOJI_SCALE);
        }
    }

    /**
     * 表情面板的全部表情文字
     */
    public static String[] getPanelEmojis() {
        String[] emojis = new String[PANEL_EMOJIS.length];
        for (int i = 0; i < PANEL_EMOJIS.length; i++) {
            // Character.toChars gives a surrogate pair for code points above U+FFFF and one char
            // otherwise, so each string has length 1 or 2.
            emojis[i] = new String(Character.toChars(PANEL_EMOJIS[i]));
        }
        return emojis;
    }

    /**
     * 表情字符所在的 Unicode 区段：符号与象形文字、表情、杂项符号、装饰符号
     */
    private static boolean isEmoji(int codePoint) {
        return (codePoint >= 0x1F000 && codePoint <= 0x1FAFF) || (codePoint >= 0x2600 && codePoint <= 0x27BF);
    }

    /**
     * 给 text 中从 start 起 count 个字符里的表情加 span，例如输入时只处理新输入的部分。
     */
    public static void applyEmojis(Context context, Spannable text, int start, int count) {
        if (text == null) {
            return;
        }
        // Both ends are clamped: end never passes the text length, and a negative start becomes 0.
        // An emoji that begins before end is still read whole, because codePointAt reads up to the
        // text length, not up to end.
        int end = Math.min(start + count, text.length());
        int i = Math.max(start, 0);
        while (i < end) {
            int codePoint = Character.codePointAt(text, i);
            // Supplementary code points take 2 chars, so a code point at index 2 gives a span over
            // 2 to 4, and the loop then resumes at 4.
            int length = Character.charCount(codePoint);
            if (isEmoji(codePoint)) {
                // 紧跟的变体选择符（U+FE0F）属于同一个表情
                if (i + length < text.length() && text.charAt(i + length) == '\uFE0F') {
                    length++;
                }
                if (text.getSpans(i, i + length, EmojiSpan.class).length == 0) {
                    // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of the emoji out of the
                    // enlarged span.
                    text.setSpan(new EmojiSpan(), i, i + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            i += length;
        }
    }

    /**
     * 把 text 做成带表情 span 的文字，处理 start 到 end 之间的部分。
     */
    public static SpannableString buildEmojiSpannable(Context context, String text, int start, int end) {
        SpannableString spannable = new SpannableString(text);
        applyEmojis(context, spannable, start, end - start);
        return spannable;
    }
}
