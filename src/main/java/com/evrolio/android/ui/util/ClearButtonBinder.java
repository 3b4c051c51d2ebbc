/*
 * Ties a clear button to an EditText. Clicking the button empties the field, and a text watcher
 * shows or hides the button depending on whether the field holds text, using configurable
 * visibility values.
 */
package com.evrolio.android.ui.util;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.evrolio.android.ui.listener.SimpleTextWatcher;

public class ClearButtonBinder {

    private EditText editText;
    private View clearButton;
    private int showVisibility;
    private int hideVisibility;

    /**
     * When true, a clear click also refocuses the field and opens the keyboard through
     * UiUtils.showKeyboardImplicit.
     */
    private boolean focusOnClear = false;

    public ClearButtonBinder(EditText editText, View clearButton) {
        this.editText = editText;
        this.clearButton = clearButton;
        this.showVisibility = View.VISIBLE;
        // Hiding uses GONE by default. The other constructor accepts other values, e.g. INVISIBLE,
        // which keeps the button's space in the layout.
        this.hideVisibility = View.GONE;

        bindListeners();
    }

    public ClearButtonBinder(EditText editText, View clearButton, int showVisibility, int hideVisibility) {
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
                // Clearing fires afterTextChanged with empty text, which hides the button.
                // Visibility is updated only on text changes, so the button keeps its layout value
                // until the first edit.
                editText.setText("");
                if (focusOnClear) {
                    editText.requestFocus();
                    UiUtils.showKeyboardImplicit(editText);
                }
            }
        });

        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    clearButton.setVisibility(hideVisibility);
                } else {
                    clearButton.setVisibility(showVisibility);
                }
            }
        });
    }

    public void setFocusOnClear(boolean focusOnClear) {
        this.focusOnClear = focusOnClear;
    }

}
