/*
 * Formats an EditText's text as a phone number in groups of 3, 4 and 4 digits with spaces at
 * indexes 3 and 8, at most 13 characters. beforeTextChanged flags the deletion of a single
 * character at index 3 or 8 so the cursor can be put back there. afterTextChanged strips the
 * spaces, reinserts them, truncates, writes the result back and then adjusts the cursor. Writing
 * back to the Editable runs the watcher again, and that pass finds the spacing correct and returns
 * early.
 */
package com.evrolio.android.ui.listener;

import android.text.Editable;
import android.widget.EditText;

public class PhoneNumberTextWatcher extends SimpleTextWatcher {
    private EditText editText;
    private int cursorPosition = 1;
    private boolean pendingCursorFix;

    public PhoneNumberTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        // Holds the text length before reformatting, not a cursor index; it is compared with the
        // new length further down.
        int oldCursorPosition = s.length();
        //处理后有空格的文本
        boolean hasSpace = false;
        // Flags the text for reformatting when index 3 or 8 is not a space or any other index is
        // one. "1381234" is flagged; "138 1234" is not.
        for (int i = 0; i < s.length(); i++) {
            if (i == 3 || i == 8) {
                if (s.charAt(i) != ' ') {
                    hasSpace = true;
                    break;
                }
            } else if (s.charAt(i) == ' ') {
                hasSpace = true;
                break;
            }
        }
        //如果不需要空格,只限制长度为11位
        if (!hasSpace) {
            // 13 characters is 11 digits plus two spaces.
            if (s.length() > 13) {
                s.replace(13, s.length(), "");
            }
            return;
        }
        //去掉所有空格
        String editable = s.toString().replace(" ", "");

        StringBuilder sb = new StringBuilder(editable);
        //格式化
        if (sb.length() > 3 && sb.length() < 7) {//commons case
            if (sb.charAt(3) != ' ') {
                sb.insert(3, " ");
            }
        } else if (sb.length() == 7) {//长度为7,光标已经移到第4位,多输入号码,删除会删除空格,忽略
            if (sb.charAt(3) != ' ') {
                sb.insert(3, " ");
            }
        } else if (sb.length() > 7) { //多输入号码,删除会删除空格,忽略
            if (sb.charAt(3) != ' ') {
                sb.insert(3, " ");
            }
            if (sb.length() > 8) {
                if (sb.charAt(8) != ' ') {
                    sb.insert(8, " ");
                }
            }
        }
        //限制长度
        if (sb.length() > 13) {
            sb.replace(13, sb.length(), "");
        }

        //替换文本
        s.replace(0, s.length(), sb);
        if (pendingCursorFix) {
            //空格后面删除空格,直接删除了空格,指定光标处于空格位置
            editText.setSelection(cursorPosition);
            pendingCursorFix = false;
        } else if (oldCursorPosition == s.length() + 1) {//自动跳过了空格,需要后退一位
            if (editText.getSelectionEnd() >= s.length()) {
                editText.setSelection(s.length());
            } else {
                //光标处于空格处,需要后移一格继续自动跳过空格
                if (s.charAt(editText.getSelectionEnd()) == ' ') {
                    editText.setSelection(editText.getSelectionEnd() + 2);
                } else {
                    editText.setSelection(editText.getSelectionEnd() + 1);
                }
            }
        } else  if(oldCursorPosition <= s.length()&&editText.getSelectionEnd() < s.length()&&s.charAt(editText.getSelectionEnd()) == ' '){
            editText.setSelection(editText.getSelectionEnd()+1);
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Deleting one character at index 3 or 8 that is not the last character records that
        // index. Deleting index 3 of "138 1234" puts the cursor back at 3 after reformatting.
        if ((start == 3 || start == 8) && count == 1&&s.length()>start+1) {
            if (after == 0) {
                pendingCursorFix = true;
                cursorPosition = start;
            }
        }
    }
}
