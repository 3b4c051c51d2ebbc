/*
 * Fills a list row with a service's text content. bind shows the content text when
 * StringUtils2.isEmpty reports it non-empty, and hides the text view otherwise. The divider and
 * no-more views are set hidden on every bind, whatever the last flag says.
 */
package com.evrolio.android.ui.banner;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.network.result.Service;
import com.evrolio.android.util.StringUtils2;

public class ServiceContentHolder extends RecyclerView.ViewHolder{

    private TextView contentWebView;

    private View titleView;

    private View imageDividerView;

    private View noMoreView;

    public ServiceContentHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    /**
     * Views are looked up once here and kept for every later bind of this reused holder.
     */
    private void initViews(View itemView) {
        contentWebView = (TextView) itemView.findViewById(R.id.service_content_web_view);
        titleView = itemView.findViewById(R.id.service_detail_title);
        imageDividerView = itemView.findViewById(R.id.image_divider);
        noMoreView = itemView.findViewById(R.id.no_more);
    }

    /**
     * service must not be null. Each visibility is set on every call, so state left by an earlier
     * bind of this holder does not carry over.
     */
    public void bind(Service service, boolean last){
        if(StringUtils2.isEmpty(service.getContent())) {
            contentWebView.setVisibility(View.GONE);
        } else {
            contentWebView.setVisibility(View.VISIBLE);
            contentWebView.setText(service.getContent());
        }
        if (last) {
            if (StringUtils2.isEmpty(service.getContent())) {
                imageDividerView.setVisibility(View.GONE);
            } else {
                imageDividerView.setVisibility(View.GONE);
            }
            noMoreView.setVisibility(View.GONE);
        } else {
            imageDividerView.setVisibility(View.GONE);
            noMoreView.setVisibility(View.GONE);
        }

    }
}
