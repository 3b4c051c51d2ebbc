/*
 * Shows a list of service honor images and opens a full-size preview when one is tapped. setHonors
 * swaps in the list and refreshes it. Each row loads the honor URL plus the OSS thumbnail suffix
 * through Picasso. Its click handler calls back into showHonorPreview, which gives the dialog
 * every honor URL without the suffix and starts it at the tapped honor.
 */
package com.evrolio.android.ui.adapter2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evrolio.android.R;
import com.evrolio.android.network.result.ServiceHonor;
import com.evrolio.android.oss.OssImageUrls;
import com.evrolio.android.ui.dialog.StringImageDialog;
import com.evrolio.android.ui.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class HonorAdapter extends RecyclerView.Adapter {

    private List<ServiceHonor> honors;


    @Override
    public int getItemCount() {
        // A null or empty list yields no rows, so onBindViewHolder never reads honors before
        // setHonors supplies a list.
        return ListUtils.isEmpty(honors) ? 0 : honors.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.service_honor_item, parent, false);
        return new HonorHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HonorHolder) {
            ((HonorHolder) holder).bind(honors.get(position), this);
        }
    }

    private class HonorHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;

        public HonorHolder(View itemView) {
            super(itemView);
            findViews(itemView);
        }

        private void findViews(View itemView) {
            imageView = (ImageView) itemView.findViewById(R.id.image_view);
        }

        private void bind(final ServiceHonor honor, final HonorAdapter adapter) {
            // The OssImageUrls suffix is added to the raw URL only for the list thumbnail. The
            // small default image shows until the load finishes.
            com.squareup.picasso.Picasso.with(imageView.getContext()).load(honor.getUrl() + OssImageUrls.serviceHonorImage())
                .placeholder(R.drawable.small_default_image).into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.showHonorPreview(honor, v.getContext());
                }
            });
        }
    }

    public void showHonorPreview(ServiceHonor honor, Context context) {
        StringImageDialog dialog = new StringImageDialog(context);
        List<String> urls = new ArrayList<>();
        // URLs are built from the whole current list so the dialog can page through every honor,
        // not just the tapped one.
        for (ServiceHonor honor1 : honors) {
            urls.add(honor1.getUrl());
        }
        dialog.setItems(urls);
        // indexOf relies on equals, so with duplicate honors the preview opens at the first match.
        // Tapping the third of three distinct honors gives index 2.
        dialog.setCurrentIndex(honors.indexOf(honor));
        dialog.show();
    }

    public void setHonors(List<ServiceHonor> honors) {
        // The caller's list is kept by reference, and notifyDataSetChanged rebinds every row.
        this.honors = honors;
        notifyDataSetChanged();
    }
}
