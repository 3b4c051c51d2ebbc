/*
 * Centered dialog that shows a QR bitmap passed to the constructor. Tapping the save text stores
 * that same bitmap to the gallery and then dismisses.
 */
package com.evrolio.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.util.ImageUtil;
import com.evrolio.android.ui.util.UiUtils;

public class QrCodeDialog extends Dialog {

    private Bitmap bitmap;
    private ImageView qrImageView;
    private TextView saveText;

    public QrCodeDialog(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
        setContentView(R.layout.dialog_qrcode);
        UiUtils.setupTransparentDialog(this);
        getWindow().setWindowAnimations(R.style.centerDialogAnim);
        // 设置在中间
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        getWindow().setAttributes(layoutParams);
        bindViews();
    }

    private void bindViews() {
        qrImageView = (ImageView) findViewById(R.id.image_view);
        saveText = (TextView) findViewById(R.id.save_text);
        qrImageView.setImageBitmap(bitmap);
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss runs only after the save call returns.
                ImageUtil.saveToGallery(getContext(), bitmap);
                dismiss();
            }
        });
    }
}
