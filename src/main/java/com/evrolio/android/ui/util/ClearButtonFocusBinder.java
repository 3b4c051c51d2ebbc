/*
 * Ties a clear button to an EditText so the button appears only while the field both has focus and
 * holds text. A text watcher hides it on empty text and shows it for non-empty text only while
 * focused. A focus listener shows it when focus arrives on a field with text and hides it when
 * focus leaves. Clicking the button empties the field and can refocus it.
 */
package com.evrolio.android.ui.util;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.evrolio.android.util.StringUtils2;
import com.evrolio.android.ui.listener.SimpleTextWatcher;

/**
 * 一个清空文本输入框输入的按钮。
 * 一般逻辑为：没有焦点的输入框无清空图标
 * 有焦点但无内容的输入框无清空图标
 * 有焦点、有内容的输入框有清空图标
 */
public class ClearButtonFocusBinder {

    private EditText editText;
    private View clearButton;
    private int showVisibility;
    private int hideVisibility;

    private boolean focusOnClear = false;

    public ClearButtonFocusBinder(EditText editText, View clearButton, int showVisibility, int hideVisibility) {
        this.editText = editText;
        this.clearButton = clearButton;
        this.showVisibility = showVisibility;
        this.hideVisibility = hideVisibility;
        bindListeners();
    }

    private void bindListeners() {
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText("") runs the watcher, which hides the button. If focusOnClear then
                // refocuses the field, the focus listener sees an empty field and keeps the button
                // hidden.
                editText.setText("");
                if (focusOnClear) {
                    editText.requestFocus();
                    UiUtils.showKeyboard(editText);
                }
            }
        });

        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (StringUtils2.isEmpty(s.toString())) {
                    clearButton.setVisibility(hideVisibility);
                } else {
                    // A text change in an unfocused field, e.g. setText from code, leaves the
                    // visibility as it was.
                    if (editText.hasFocus()) {
                        clearButton.setVisibility(showVisibility);
                    }
                }
            }
        });

        // An EditText holds a single OnFocusChangeListener, so this replaces any focus listener
        // set on the same field before.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (editText.getEditableText().length() > 0) {
                        // Focus changes use the show and hide values passed to the
                        // constructor.
                        clearButton.setVisibility(showVisibility);
                    }
                } else {
                    clearButton.setVisibility(hideVisibility);
                }
            }
        });
    }

}
