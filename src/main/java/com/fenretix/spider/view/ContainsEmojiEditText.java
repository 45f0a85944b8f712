/*
 * An EditText whose filter chain starts with EmojiFilter when set through setFilters. EmojiFilter
 * strips code points in the isEmoji ranges from each edit and shows a toast when it removed any.
 * setFilters leaves an array that already has an EmojiFilter unchanged and otherwise prepends a
 * new one. This way the emoji check runs before any length or other filter the caller passes.
 */
package com.fenretix.spider.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 禁止输入表情的输入框；setFilters传入的过滤器之前总会加上表情过滤
 */
public class ContainsEmojiEditText extends EditText {

    public ContainsEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setFilters(InputFilter[] filters) {
        // This check keeps a second EmojiFilter from stacking up when filters read back from
        // getFilters are set again.
        for (InputFilter filter : filters) {
            if (filter instanceof EmojiFilter) {
                super.setFilters(filters);
                return;
            }
        }
        InputFilter[] all = new InputFilter[filters.length + 1];
        all[0] = new EmojiFilter();
        System.arraycopy(filters, 0, all, 1, filters.length);
        super.setFilters(all);
    }

    /**
     * Covers blocks of pictographs and symbols plus the zero-width joiner, keycap combiner,
     * variation selector 16 and tag characters, so composed emoji sequences are removed
     * completely.
     */
    private static boolean isEmoji(int codePoint) {
        return (codePoint >= 0x1F000 && codePoint <= 0x1FAFF)
                || (codePoint >= 0x2300 && codePoint <= 0x23FF)
                || (codePoint >= 0x2600 && codePoint <= 0x27BF)
                || (codePoint >= 0x2B00 && codePoint <= 0x2BFF)
                || (codePoint >= 0xE0020 && codePoint <= 0xE007F)
                || codePoint == 0x200D || codePoint == 0x20E3 || codePoint == 0xFE0F;
    }

    /**
     * 去掉输入中的表情字符，其余照常输入
     */
    private class EmojiFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder kept = null;
            // Walks by code point so a surrogate pair is tested as one character; next is capped
            // at end so a pair split by the range does not read past it.
            for (int i = start; i < end; ) {
                int codePoint = Character.codePointAt(source, i);
                int next = Math.min(end, i + Character.charCount(codePoint));
                if (isEmoji(codePoint)) {
                    // The copy starts lazily at the first emoji, holding everything before it; if
                    // no emoji is found kept stays null.
                    if (kept == null) {
                        kept = new StringBuilder(source.subSequence(start, i));
                    }
                } else if (kept != null) {
                    kept.append(source, i, next);
                }
                i = next;
            }
            if (kept == null) {
                // Returning null tells the framework to accept the source unchanged.
                return null;
            }
            Toast.makeText(getContext(), "不支持输入表情", Toast.LENGTH_SHORT).show();
            // An input of a, the code point U+1F600, then b comes back as "ab".
            return kept;
        }
    }
}
