/*
 * Binds one activity notification to a recycled list row. findViews looks up the child views once
 * and sizes the thumbnail area, and bind fills the title, content, relative send time, thumbnail,
 * link and ended state each time the row is reused. Each visibility and text color is set on both
 * branches of its check, so nothing from an earlier binding carries over.
 */
package com.evrolio.android.ui.notification;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.evrolio.android.R;
import com.evrolio.android.network.result.ActivityNotificationResult;
import com.evrolio.android.oss.OssImageUrls;
import com.evrolio.android.ui.activity.WebActivity;
import com.evrolio.android.util.StringUtils2;
import com.evrolio.android.util.TimeUtil;

public class ActivityNotificationViewHolder extends RecyclerView.ViewHolder {

    protected TextView timeView;
    private TextView titleView;
    private ImageView thumbView;
    private View thumbContainer;
    private View thumbEndedView;
    private TextView contentView;
    private TextView detailView;
    private View detailDividerView;
    /**
     * The whole item view; this class only ever clears its click listener and never sets one.
     */
    private View rootView;
    private View contentContainer;
    public ActivityNotificationViewHolder(View itemView) {
        super(itemView);
        findViews(itemView);
        this.rootView = itemView;
    }

    private void findViews(View itemView) {
        titleView = (TextView) itemView.findViewById(R.id.notification_title);
        thumbView = (ImageView) itemView.findViewById(R.id.notification_thumb);
        thumbContainer = itemView.findViewById(R.id.notification_thumb_container);
        thumbEndedView = itemView.findViewById(R.id.notification_thumb_ended);
        contentView = (TextView) itemView.findViewById(R.id.notification_content);
        detailView = (TextView) itemView.findViewById(R.id.view_notification_detail);
        detailDividerView = itemView.findViewById(R.id.view_notification_detail_divider);
        timeView = (TextView) itemView.findViewById(R.id.refund_time);
        contentContainer = itemView.findViewById(R.id.content_container);
        resizeThumbs();
    }

    private void resizeThumbs() {
        // Thumbnail width is the screen width less 28dp on each side, and the height follows a
        // 21:9 ratio. The division runs before the multiply, so a width of 1000 gives 1000/21 =
        // 47, times 9 = 423.
        int width = StringUtils2.getScreenWidth() - StringUtils2.dpToPx(28f) * 2;
        int height = width / 21 * 9;

        // The layout params are changed in place and then set back so each view requests a new
        // layout with the new size.
        ViewGroup.LayoutParams params = thumbContainer.getLayoutParams();
        params.height = height;
        params.width = width;
        thumbContainer.setLayoutParams(params);

        params = thumbView.getLayoutParams();
        params.height = height;
        params.width = width;
        thumbView.setLayoutParams(params);
    }

    public void bind(ActivityNotificationResult result) {
        titleView.setText(result.getTitle());
        contentView.setText(result.getContent());
        // send_time is taken as seconds and multiplied by 1000 to get the milliseconds the
        // formatter receives.
        timeView.setText(TimeUtil.formatRelativeTime(result.getSend_time() * 1000L));

        // thumb
        if (StringUtils2.isEmpty(result.getThumb())) {
            // An empty thumb hides the whole thumbnail area rather than showing the placeholder.
            thumbContainer.setVisibility(View.GONE);
        } else {
            thumbContainer.setVisibility(View.VISIBLE);
            // The load URL is the thumb value with the OssImageUrls suffix appended. The
            // placeholder drawable shows until Picasso loads into thumbView.
            Picasso.with(thumbView.getContext()).load(result.getThumb() + OssImageUrls.activityNotificationImage())
                    .placeholder(R.drawable.big_default_image).into(thumbView);
        }

        // link
        if (StringUtils2.isEmpty(result.getUrl())) {
            // Without a url the detail text and its divider are hidden together.
            detailView.setVisibility(View.GONE);
            detailDividerView.setVisibility(View.GONE);
        } else {
            detailView.setVisibility(View.VISIBLE);
            detailDividerView.setVisibility(View.VISIBLE);
        }

        // ended
        if (result.isEnded()) {
            // An ended activity shows the ended overlay and grays out the title and content. The
            // bracketed marker is prepended to the title only when the thumb is empty.
            thumbEndedView.setVisibility(View.VISIBLE);
            if (StringUtils2.isEmpty(result.getThumb())) {
                titleView.setText("[活动结束]" + result.getTitle());
            }
            titleView.setTextColor(0xff999999);
            contentView.setTextColor(0xff999999);
        } else {
            thumbEndedView.setVisibility(View.GONE);
            titleView.setTextColor(0xff333333);
            contentView.setTextColor(0xff666666);
        }

        // Only the content container becomes clickable, and it opens WebActivity with the url.
        // Without a url, both it and the root lose any listener left from a previous binding.
        if (!StringUtils2.isEmpty(result.getUrl())) {
            contentContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebActivity.start(v.getContext(), result.getUrl());
                }
            });
        } else {
            rootView.setOnClickListener(null);
            contentContainer.setOnClickListener(null);
        }
    }
}
