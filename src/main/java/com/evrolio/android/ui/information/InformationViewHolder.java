/*
 * Base holder for news rows: it looks up the title, read-count and author views and works out a
 * shared image size. Subclasses size their image views with applyImageSize. The size is computed
 * in the constructor, so it is ready before a subclass constructor body runs.
 */
package com.evrolio.android.ui.information;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.util.StringUtils2;

public class InformationViewHolder extends RecyclerView.ViewHolder {
    protected View rootView;

    protected TextView titleView;
    protected TextView readCountView;
    protected TextView authorView;
    protected int imageWidth;
    protected int imageHeight;

    public InformationViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        initViews(itemView);
        calculateImageSize();
    }

    private void initViews(View itemView) {
        titleView = (TextView) itemView.findViewById(R.id.information_title);
        readCountView = (TextView) itemView.findViewById(R.id.information_read_count);
        authorView = (TextView) itemView.findViewById(R.id.information_author);
    }

    // Three images share the screen width minus 46dp; height is 8/11 of the width.
    private void calculateImageSize() {
        imageWidth = (StringUtils2.getScreenWidth() - StringUtils2.dpToPx(46f)) / 3;
        // The division happens before the multiplication, in integers. If the width works out to
        // 314px, the height is 314/11 = 28, times 8 = 224px.
        imageHeight = imageWidth / 11 * 8;
    }

    /**
     * The ImageView must already have layout params, such as those set during inflation, because
     * they are changed in place and then applied again.
     */
    protected void applyImageSize(ImageView imageView) {
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = imageWidth;
        layoutParams.height = imageHeight;
        imageView.setLayoutParams(layoutParams);
    }
}
