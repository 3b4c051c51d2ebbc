/*
 * Lists the images of a service being published, with a trailing add tile while under the limit.
 * The limit is 9 images, or 30 when the constructor flag is set. setImages replaces the image
 * list, removeImage trims it with row-level notifications, and buildImagesJson serializes it. View
 * types mark the add tile, image rows and null placeholders, and each is dispatched to its holder
 * by class when bound.
 */
package com.evrolio.android.ui.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.evrolio.android.R;
import com.evrolio.android.model.ServiceImage;
import com.evrolio.android.ui.activity.PublishServiceEditImagesActivity;
import com.evrolio.android.ui.publish.AddImageViewHolder;
import com.evrolio.android.ui.publish.KnowledgeViewHolder;
import com.evrolio.android.ui.holder.publish.PlaceholderViewHolder;
import com.evrolio.android.ui.publish.PublishImageViewHolder;
import com.evrolio.android.ui.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布服务页编辑图片 图片列表
 */

public class ServiceImageAdapter extends RecyclerView.Adapter {
    //是否可编辑
    private boolean deletable = true;
    //最大个数，默认9个
    private int maxCount = 9;
    //为true时最大个数为30个
    private boolean extendedLimit;
    /**
     * Last getItemCount() result, read by getItemViewType to find the add tile.
     */
    private int itemCount;

    private List<ServiceImage> images;

    public ServiceImageAdapter(boolean needMore) {
        this.extendedLimit = needMore;
        // The limit is fixed here for the adapter's lifetime.
        maxCount = extendedLimit ? 30 : 9;
    }

    @Override
    public int getItemCount() {
        // With maxCount 9, 4 images give 5 rows, and 9 images give 9 rows with no add tile.
        int visibleCount = (images == null ? 0 : images.size() < maxCount ? images.size() + 1 : images.size());
        itemCount = visibleCount;
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= getVisibleCount() && position < getItemCount() - 1) {
            return 0;
        }
        // The last row is the add tile only while under the limit; a null image shows as a
        // placeholder.
        if (images.size() < maxCount && position == itemCount - 1) {
            return 2;
        } else {
            if (images.get(position) != null) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        if (viewType == 0) {
            View view = layoutInflater.inflate(R.layout.publish_service_edit_image_null_item, parent, false);
            holder = new PlaceholderViewHolder(view);
        } else if (viewType == 1) {
            View view = layoutInflater.inflate(R.layout.publish_service_edit_images_item, parent, false);
            holder = new PublishImageViewHolder(view);
        } else if (viewType == 3) {
            View view = layoutInflater.inflate(R.layout.publish_service_edit_image_tips_item, parent, false);
            holder = new KnowledgeViewHolder(view);
        } else if (viewType == 2) {
            View view = layoutInflater.inflate(R.layout.publish_service_edit_image_add_item, parent, false);
            holder = new AddImageViewHolder(view);
        }
        return holder;
    }

    private PublishServiceEditImagesActivity.OnItemLongPressListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders are matched by class, so placeholder rows get no binding.
        if (holder instanceof PublishImageViewHolder) {
            ((PublishImageViewHolder) holder).bind(images.get(position), listener, deletable, this);
        } else if (holder instanceof AddImageViewHolder) {
            ((AddImageViewHolder) holder).bindClick();
        } else if (holder instanceof KnowledgeViewHolder) {
            ((KnowledgeViewHolder) holder).bindKnowledgeClick();
        }
    }

    public void setListener(PublishServiceEditImagesActivity.OnItemLongPressListener listener) {
        this.listener = listener;
    }

    /**
     * 设置图片
     */
    public void setImages(List<ServiceImage> images) {
        this.images = images;
        // A null list is replaced by an empty one, so the counts and removal work on it.
        if (this.images == null) {
            this.images = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    /**
     * 设置是否可编辑图片
     *
     * @param deletable 是否可编辑图片
     */
    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
        notifyDataSetChanged();
    }

    public int getVisibleCount() {
        return (images == null ? 0 : images.size() < maxCount ? images.size() + 1 : images.size());
    }

    /**
     * 构建图片json
     */
    public String buildImagesJson() {
        JsonArray jsonArray = new JsonArray();
        // One JSON element per image, in list order, from each image's own createJson.
        for (ServiceImage image : images) {
            jsonArray.add(image.createJson());
        }
        return jsonArray.toString();
    }

    /**
     * 删除指定position的图片
     */
    public void removeImage(int index) {
        if (index >= 0 && index < ListUtils.getSize(images)) {
            images.remove(index);
            notifyItemRemoved(index);
            // With maxCount 9, 9 images filled 9 rows; after a removal, 8 images need 9 rows, so
            // the add tile is inserted at position 8.
            if (images.size() == maxCount - 1) {
                // At the limit there was no add tile; it comes back after the last image.
                notifyItemInserted(images.size());
            }
            // Rows from the removed index onward are rebound so each shows its new position.
            notifyItemRangeChanged(index, images.size());
        }
    }
}
