/*
 * Bottom sheet of share targets. The layout is set and views are bound in onCreate, so the views
 * exist only after the first show. Each target sends its own fixed int to the ShareListener, 4097
 * through 4103 in the order bound below. A click does not dismiss the dialog. A constructor flag
 * can hide the QR target.
 */
package com.evrolio.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.evrolio.android.R;

public class ShareDialog extends Dialog {

    private View weixinShareView;
    private View weixinFriendsShareView;
    private View qqShareView;
    private View qqZoneShareView;
    private View sinaShareView;
    private View copyUrlView;
    private View qrCodeShareView;

    private ShareListener listener;

    private boolean showQrCode;

    public ShareDialog(Context context, boolean showQrCode) {
        super(context, R.style.dialog);
        this.showQrCode = showQrCode;
    }

    /**
     * Called from onCreate after setContentView. It changes the attribute object in place, giving
     * a full-width window at the bottom with no background.
     */
    private void initWindow() {
        Window window = getWindow();
        window.setBackgroundDrawable(null);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.horizontalMargin = 0f;
        lp.gravity = Gravity.BOTTOM;
        window.setWindowAnimations(R.style.bottomDialogAnim);
    }

    private void bindShareClick(View view, final int shareType) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it can be set or replaced after show.
                // With no listener, clicks do nothing.
                if (listener != null) {
                    listener.onShare(shareType);
                }
            }
        });
    }

    public void setOnShareListener(ShareListener listener) {
        this.listener = listener;
    }

    @Override
    public void dismiss() {
        // Every dismiss clears the cancel listener, so a caller must set it again before a later
        // show if it is still needed.
        setOnCancelListener(null);
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_dialog);
        weixinShareView = findViewById(R.id.share_to_weixin);
        weixinFriendsShareView = findViewById(R.id.share_to_weixin_friends);
        qqShareView = findViewById(R.id.share_to_qq);
        qqZoneShareView = findViewById(R.id.share_to_qq_zone);
        sinaShareView = findViewById(R.id.share_to_sina);
        copyUrlView = findViewById(R.id.share_copy_url);
        qrCodeShareView = findViewById(R.id.share_qr_code);
        bindShareClick(weixinShareView, 4097);
        bindShareClick(weixinFriendsShareView, 4098);
        bindShareClick(qqShareView, 4099);
        bindShareClick(qqZoneShareView, 4100);
        bindShareClick(sinaShareView, 4101);
        bindShareClick(copyUrlView, 4102);
        bindShareClick(qrCodeShareView, 4103);

        if (!showQrCode) {
            // 隐藏二维码
            qrCodeShareView.setVisibility(View.INVISIBLE);
            qrCodeShareView.setClickable(false);
        }
        initWindow();
    }

    public interface ShareListener {
        void onShare(int shareType);
    }
}
