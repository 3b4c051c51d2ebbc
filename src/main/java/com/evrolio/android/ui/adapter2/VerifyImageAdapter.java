/*
 * Shows a list of verification images. Null entries render as empty square tiles, and other
 * entries as image rows whose tap opens SkillViewActivity at that image. A separate key-to-label
 * map is kept through putDisplayName and getDisplayName. buildDisplayJson turns the images' own
 * keys and display values into a JSON object string.
 */
package com.evrolio.android.ui.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.evrolio.android.R;
import com.evrolio.android.network.result.VerifyImage;
import com.evrolio.android.ui.activity.PublishServiceEditImagesActivity;
import com.evrolio.android.ui.activity.SkillViewActivity;
import com.evrolio.android.ui.holder.publish.PlaceholderViewHolder;
import com.evrolio.android.ui.holder.publish.PublishImageViewHolder;
import com.evrolio.android.ui.holder.publish.SquareViewHolder;

import java.util.ArrayList;
import java.util.HashMap;

public class VerifyImageAdapter extends RecyclerView.Adapter {

    private PublishServiceEditImagesActivity.OnItemLongPressListener imageListener;
    private ArrayList<VerifyImage> images;
    /**
     * Only read and written through putDisplayName and getDisplayName; buildDisplayJson does not
     * use it.
     */
    private HashMap<String, String> labels = new HashMap<>();

    private int itemCount;

    @Override
    public int getItemCount() {
        // A null list gives no rows, so getItemViewType is never reached before setImages.
        itemCount = images == null ? 0 : images.size();
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // 0 for a null entry and 1 otherwise. onCreateViewHolder maps 0 to a square tile and 1 to
        // an image row.
        return images.get(position) == null ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return viewType == 0 ? new SquareViewHolder(inflater.inflate(R.layout.publish_service_edit_image_null_item,
                parent, false)) : (viewType == 1 ? new PublishImageViewHolder(
                        inflater.inflate(R.layout.skill_image_sort_item, parent, false)) : new
                PlaceholderViewHolder(inflater.inflate(R.layout.skill_image_add_certify, parent, false)));
    }

    public String getDisplayName(String key) {
        return labels.get(key);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Only image rows are bound, and square tiles for null entries keep their inflated layout.
        if (getItemViewType(position) == 1) {
            ((PublishImageViewHolder) holder).bind(images.get(position), position, this,
                    imageListener, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VerifyImage label = images.get(position);
                    // The activity gets the whole list and the tapped position, so tapping the
                    // third row opens it at index 2. Because position is final, the listener keeps
                    // the position from bind time.
                    SkillViewActivity.start(v.getContext(), images, position);
                }
            });
        }
    }

    public void setImageListener(PublishServiceEditImagesActivity.OnItemLongPressListener
                                         onItemLongPressListener) {
        this.imageListener = onItemLongPressListener;
    }

    public void putDisplayName(String key, String value) {
        labels.put(key, value);
    }

    public void setImages(ArrayList<VerifyImage> images) {
        // Kept by reference, and every row is rebound.
        this.images = images;
        notifyDataSetChanged();
    }

    public String buildDisplayJson() {
        JsonObject json = new JsonObject();
        // Adds one property per image, keyed by getKey with getDisplay as the value. A repeated
        // key keeps the last value, because JsonObject replaces an existing member. Requires
        // setImages to have supplied a list with no null entries.
        for (VerifyImage image : images) {
            json.addProperty(image.getKey(), image.getDisplay());
        }
        return json.toString();
    }
}
