/*
 * Binds one system notification to a recycled list row, showing its title, content and relative
 * send time. open_type and open_uri decide what a tap on the content does. "web" opens the URI in
 * WebActivity, and "app" maps the URI to an order detail, withdraw list or refund detail screen,
 * or to a method on the hosting SystemNotificationActivity. An empty or any other open_type leaves
 * the row with no click icon and no listener.
 */
package com.evrolio.android.ui.notification;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.network.result.SystemNotificationResult;
import com.evrolio.android.ui.activity.OrderDetailActivity;
import com.evrolio.android.ui.activity.RefundDetailActivity;
import com.evrolio.android.ui.activity.SystemNotificationActivity;
import com.evrolio.android.ui.activity.WebActivity;
import com.evrolio.android.ui.activity.WithdrawRecordActivity;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.StringUtils2;
import com.evrolio.android.util.TimeUtil;

public class SystemNotificationViewHolder extends RecyclerView.ViewHolder {

    protected TextView timeView;
    private TextView titleView;
    private TextView contentView;
    private View rootView;
    private View clickIconView;
    private View contentContainer;

    public SystemNotificationViewHolder(View itemView) {
        super(itemView);
        findViews(itemView);
    }

    private void findViews(View itemView) {
        this.rootView = itemView;
        titleView = (TextView) itemView.findViewById(R.id.notification_title);
        contentView = (TextView) itemView.findViewById(R.id.notification_content);
        timeView = (TextView) itemView.findViewById(R.id.refund_time);
        clickIconView = itemView.findViewById(R.id.item_click_icon);
        contentContainer = itemView.findViewById(R.id.content_container);
    }

    public void bind(SystemNotificationResult result) {
        titleView.setText(result.getTitle());
        contentView.setText(result.getContent());
        // send_time is taken as seconds and converted to milliseconds before formatting.
        timeView.setText(TimeUtil.formatRelativeTime(result.getSend_time() * 1000L));

        // The click icon stays visible only for "web" and "app"; any other non-empty value falls
        // to the inner else and hides it.
        if (!StringUtils2.isEmpty(result.getOpen_type())) {
            clickIconView.setVisibility(View.VISIBLE);
            if ("web".equals(result.getOpen_type())) {
                contentContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // open_uri is read when the tap happens, from the result captured at bind
                        // time.
                        WebActivity.start(v.getContext(), result.getOpen_uri());
                    }
                });
            } else if ("app".equals(result.getOpen_type())) {
                contentContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Under "app", an open_uri matching none of these keeps the icon and
                        // listener, but a tap does nothing.
                        if ("order_details".equals(result.getOpen_uri())) {
                            // open_paras supplies the order number; the other arguments are passed
                            // as fixed values.
                            OrderDetailActivity.start(v.getContext(), OrderDetailActivity.BACK_TYPE_OTHER, -1, result.getOpen_paras().getOrder_no(), false);

                        } else if ("withdraw_list".equals(result.getOpen_uri())) {
                            WithdrawRecordActivity.start(v.getContext());

                        } else if ("refund_details".equals(result.getOpen_uri())) {
                            // open_paras supplies the refund number for the detail screen.
                            RefundDetailActivity.start(v.getContext(), -1L, result.getOpen_paras().getRefund_no());

                        } else if ("check_lastest_version".equals(result.getOpen_uri())){
                            // findActivity resolves an Activity from the tapped view. The call
                            // runs only when that activity is a SystemNotificationActivity;
                            // otherwise the tap does nothing.
                            Activity activity = UiUtils.findActivity(v);
                            if (activity != null && activity instanceof SystemNotificationActivity) {
                                ((SystemNotificationActivity) activity).getVersionInfo();
                            }

                        } else if ("publish_service".equals(result.getOpen_uri())) {
                            // Resolved the same way as the version check, so it only acts inside a
                            // SystemNotificationActivity.
                            Activity activity = UiUtils.findActivity(v);
                            if (activity != null && activity instanceof SystemNotificationActivity) {
                                ((SystemNotificationActivity) activity).pulishService();
                            }

                        }
                    }
                });

            } else {
                // An unrecognised open_type is treated like an empty one.
                clickIconView.setVisibility(View.GONE);
                rootView.setOnClickListener(null);
                contentContainer.setOnClickListener(null);
            }

        } else {
            // Both listeners are cleared because the holder is reused, and a listener from an
            // earlier "web" or "app" binding would otherwise stay attached.
            clickIconView.setVisibility(View.GONE);
            rootView.setOnClickListener(null);
            contentContainer.setOnClickListener(null);
        }
    }
}
