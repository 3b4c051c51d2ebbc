/*
 * Long-press menu for a chat message, with save, delete, resend and copy actions. The caller wires
 * one listener to all four through setOnActionClickListener and tells them apart by the clicked
 * view's id. Each click forwards to that listener and then dismisses the dialog. The set*Visible
 * methods hide actions that do not fit the message, and onCreate applies the transparent dialog
 * setup.
 */
package com.evrolio.android.nim.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.ui.util.UiUtils;

public class MessageLongPressDialog extends Dialog {

    private TextView deleteView;

    private TextView resendView;

    private TextView saveView;

    private TextView copyView;

    public MessageLongPressDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_nim_message_long_press);
        initViews();

    }

    private void initViews() {
        deleteView = (TextView) findViewById(R.id.message_delete);
        resendView = (TextView) findViewById(R.id.message_resend);
        saveView = (TextView) findViewById(R.id.message_save);
        copyView = (TextView) findViewById(R.id.message_copy);
    }

    /**
     * No action responds until this is called; calling it again replaces all four handlers. The
     * listener runs before dismiss, so it still sees the dialog showing.
     */
    public void setOnActionClickListener(final View.OnClickListener listener){
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dismiss();
            }
        });

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dismiss();
            }
        });

        resendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dismiss();
            }
        });

        copyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dismiss();
            }
        });
    }

    /**
     * Hidden actions use GONE, so the others close up without a gap; delete has no such toggle and
     * always shows.
     */
    public void setSaveVisible(boolean visible) {
        if (visible) {
            saveView.setVisibility(View.VISIBLE);
        } else {
            saveView.setVisibility(View.GONE);
        }
    }

    public void setResendVisible(boolean visible) {
        if (visible) {
            resendView.setVisibility(View.VISIBLE);
        } else {
            resendView.setVisibility(View.GONE);
        }
    }

    public void setCopyVisible(boolean visible) {
        if (visible) {
            copyView.setVisibility(View.VISIBLE);
        } else {
            copyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.setupTransparentDialog(this);
    }
}
