/*
 * Adapts a Dialog to ShareHelper.ShareListener. Each of the three share outcomes first dismisses
 * the dialog given at construction, then shows a toast through the application context with a
 * fixed message for that outcome.
 */
package com.evrolio.android.callback;

import android.app.Dialog;

import com.evrolio.android.application.EvroLio;
import com.evrolio.android.ui.util.UiUtils;

public class DialogShareListener implements ShareHelper.ShareListener {
    private final Dialog dialog;

    public DialogShareListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSuccess() {
        dialog.dismiss();
        UiUtils.showToast(EvroLio.application, "分享成功");
    }

    @Override
    public void onCancel2() {
        dialog.dismiss();
        UiUtils.showToast(EvroLio.application, "取消分享");
    }

    @Override
    public void onFailure() {
        dialog.dismiss();
        UiUtils.showToast(EvroLio.application, "分享失败");
    }
}
