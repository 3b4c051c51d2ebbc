package com.evrolio.android.ui.listener;

import android.text.Editable;

/**
 * 限制输入长度: 超过 maxLength 的部分在 afterTextChanged 里删掉.
 * 子类覆盖 afterTextChanged 时先调 super, 之后看到的就是截断后的文本.
 */
public class LengthLimitWatcher extends SimpleTextWatcher {

    private final int maxLength;

    public LengthLimitWatcher(int maxLength) {
        this.maxLength = maxLength;
    }

    public static LengthLimitWatcher create(int maxLength) {
        return new LengthLimitWatcher(maxLength);
    }

    public static LengthLimitWatcher maxLength(int maxLength) {
        return new LengthLimitWatcher(maxLength);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The delete runs this watcher again, and the second pass is within the limit.
        if (maxLength >= 0 && s.length() > maxLength) {
            s.delete(maxLength, s.length());
        }
    }
}
