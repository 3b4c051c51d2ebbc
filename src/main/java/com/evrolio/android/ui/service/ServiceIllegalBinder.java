/*
 * Shows a service's compliance status: an icon plus a '违规原因：' reason line for 'general' or
 * 'serious' services, or the normal label for any other value.
 */
package com.evrolio.android.ui.service;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.network.result.Service;

public class ServiceIllegalBinder {

    private ImageView illegalIcon;
    private View normalView;
    private TextView illegalReasonText;

    public ServiceIllegalBinder(ImageView illegalIcon, View normalView, TextView illegalReasonText) {
        this.illegalIcon = illegalIcon;
        this.normalView = normalView;
        this.illegalReasonText = illegalReasonText;
    }

    /**
     * getIllegal() is dereferenced in the first check, so it must not be null. The second if-chain
     * then sets the icon, the normal view and the reason text together, and its icon visibility is
     * the one that stays.
     */
    public void bind(Service service) {
        //显示违规情况
        if (service.getIllegal().equals("notIllegal")) {
            illegalIcon.setVisibility(View.GONE);
        } else {
            illegalIcon.setVisibility(View.VISIBLE);
        }

        if ("general".equals(service.getIllegal())) {
            illegalIcon.setVisibility(View.VISIBLE);
            // Both flagged levels share this layout and differ only in the icon drawable. The
            // reason text from getIllegal_reason is appended after the fixed prefix.
            illegalIcon.setImageResource(R.drawable.new_get_out_of_line_normaly);
            normalView.setVisibility(View.GONE);
            illegalReasonText.setVisibility(View.VISIBLE);
            illegalReasonText.setText("违规原因：" + service.getIllegal_reason());
        } else if ("serious".equals(service.getIllegal())) {
            illegalIcon.setVisibility(View.VISIBLE);
            illegalIcon.setImageResource(R.drawable.new_get_out_of_line_badly);
            normalView.setVisibility(View.GONE);
            illegalReasonText.setVisibility(View.VISIBLE);
            illegalReasonText.setText("违规原因：" + service.getIllegal_reason());
        } else {
            //如果是正常的，则显示正常标签
            illegalIcon.setVisibility(View.GONE);
            // Any value other than 'general' or 'serious', including 'notIllegal', lands here.
            normalView.setVisibility(View.VISIBLE);
            illegalReasonText.setVisibility(View.GONE);
        }
    }
}
