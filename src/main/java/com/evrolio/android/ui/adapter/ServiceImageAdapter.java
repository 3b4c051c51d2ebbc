/*
 * Shows a service's images one per row in a list, each loaded from its URL at up to full screen
 * width.
 */
package com.evrolio.android.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evrolio.android.R;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.util.StringUtils2;

import java.util.List;

public class ServiceImageAdapter extends BaseAdapter {

    private List<String> imageUrls;

    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ListUtils.size(imageUrls);
    }

    @Override
    public Object getItem(int i) {
        return ListUtils.get(imageUrls, i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ServiceImageViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.service_detail_image_list, viewGroup, false);
            holder = new ServiceImageViewHolder();
            holder.bindViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ServiceImageViewHolder) convertView.getTag();
        }
        holder.loadImage(imageUrls.get(i));
        return convertView;
    }

    private static class ServiceImageViewHolder {
        private ImageView imageView;

        private void bindViews(View convertView) {
            imageView = (ImageView) convertView.findViewById(R.id.image_view);
            // With adjustViewBounds, no height cap and a max width of the screen width, each image
            // keeps its aspect ratio at full width.
            imageView.setMaxHeight(Integer.MAX_VALUE);
            imageView.setMaxWidth(StringUtils2.getScreenWidth());
            imageView.setAdjustViewBounds(true);
        }

        private void loadImage(String url) {
            com.squareup.picasso.Picasso.with(imageView.getContext()).load(url).into(imageView);
        }
    }
}
