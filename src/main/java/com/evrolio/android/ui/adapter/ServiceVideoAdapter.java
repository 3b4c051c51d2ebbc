/*
 * Shows videos as a four-column grid of square thumbnails with a check box, letting the user pick
 * one video and open any video for playback. getView creates or recycles a cell and hands it to
 * bindView, which loads the thumbnail through Picasso, sets the check box from selectedVideo and
 * wires the click handlers. Selection lives only in selectedVideo and is matched by video path;
 * each check calls notifyDataSetChanged so every visible cell is rebound and the previous choice
 * unticks. Callers read the choice through getSelectedVideo.
 */
package com.evrolio.android.ui.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.evrolio.android.R;
import com.evrolio.android.model.ServiceVideoModel;
import com.evrolio.android.network.image.VideoIdRequestHandler;
import com.evrolio.android.nim.ui.activity.VideoActivity;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.util.ClickThrottle;
import com.evrolio.android.util.StringUtils2;

import java.util.List;

public class ServiceVideoAdapter extends BaseAdapter {

    private List<ServiceVideoModel> videos;

    /**
     * Null until the first check; after that the unchecking rule in bindView keeps it from being
     * cleared, though a later check replaces it.
     */
    private ServiceVideoModel selectedVideo;

    private void bindView(final ViewHolder holder, int position, View convertView, View parent) {
        final ServiceVideoModel model = videos.get(position);
        // Detaching the listener before setChecked stops the recycled box from firing the previous
        // row's listener, which would otherwise change selectedVideo while the row is merely being
        // bound.
        holder.checkBox.setOnCheckedChangeListener(null);
        // Taps on the larger container area are forwarded to the check box, so they go through the
        // same listener set below.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.checkBox.performClick();
            }
        });
        // Tapping the cell anywhere else plays the video; ClickThrottle filters rapid repeat taps.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.isClickAllowed())
                    VideoActivity.start(v.getContext(), model.getVideoPath());
            }
        });
        com.squareup.picasso.Picasso.with(parent.getContext()).load(Uri.parse(VideoIdRequestHandler.buildVideoUri(model.getId(), 1))).centerCrop().resize(StringUtils2.dpToPx(100), StringUtils2.dpToPx(100)).into(holder.thumbnail);
        holder.checkBox.setChecked(false);
        // Matched by path rather than by object identity, so the tick still shows after setVideos
        // supplies new model instances with the same path.
        if (selectedVideo != null && selectedVideo.getVideoPath().equals(model.getVideoPath())) {
            holder.checkBox.setChecked(true);
        }
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectedVideo = model;
                    // Rebinding every row is what unticks the old selection; bindView detaches the
                    // listener first, so the rebinding fires no callbacks.
                    notifyDataSetChanged();
                } else {
                    // the selected video cannot be unchecked directly
                    if (selectedVideo != null && selectedVideo.getVideoPath().equals(model.getVideoPath())) {
                        // Re-checking fires this listener again with isChecked true, which
                        // reassigns the same model and rebinds, so the selected box stays ticked.
                        holder.checkBox.setChecked(true);
                    }
                }
            }
        });
    }

    public ServiceVideoModel getSelectedVideo() {
        return selectedVideo;
    }

    public void setVideos(List<ServiceVideoModel> videos) {
        this.videos = videos;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ListUtils.size(videos);
    }

    @Override
    public Object getItem(int position) {
        return videos == null ? null : videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ServiceVideoAdapter.ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.multiple_images_grid_view_item, parent, false);
            // Four equal columns across the screen minus 10dp; for example a 1080px screen where
            // 10dp is 30px gives (1080 - 30) / 4 = 262px square cells.
            int width = (StringUtils2.getScreenWidth() - StringUtils2.dpToPx(10)) / 4;
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, width);
            convertView.setLayoutParams(params);

            holder = new ServiceVideoAdapter.ViewHolder();
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.image_view);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
            holder.container = convertView.findViewById(R.id.checkbox_container);
            convertView.setTag(holder);
        } else {
            holder = (ServiceVideoAdapter.ViewHolder) convertView.getTag();
        }
        bindView(holder, position, convertView, parent);
        return convertView;
    }

    private static class ViewHolder {
        private ImageView thumbnail;
        private CheckBox checkBox;
        private View container;
    }

}
