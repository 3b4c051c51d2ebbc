package com.evrolio.android.nim.emoji;

/**
 * 表情面板的选择回调
 */
public interface OnEmojiTextListener {
    /**
     * 选中一个表情，text 是它的文字；删除键给出 "/DEL"
     */
    void onTextSelected(String text);

    /**
     * 选中一个贴图：first 是贴图包名，end 是贴图文件名
     */
    void onTextPairSelected(String first, String end);
}
