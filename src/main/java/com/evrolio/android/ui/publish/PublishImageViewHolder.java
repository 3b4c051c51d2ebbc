/*
 * Shows one service image in the four-column edit grid as a square thumbnail. A local file is
 * loaded from disk and a missing file is marked bad; a remote image is loaded from its URL. bind
 * is called for each position and replaces every listener. A touch-down hands the shown bitmap and
 * the touch point to the long-press callback, the delete icon removes the item through the
 * adapter, and a click opens zoom in the hosting activity. The callback and touch coordinates live
 * in fields, so the listeners read the latest values.
 */
package com.evrolio.android.ui.publish;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.evrolio.android.R;
import com.evrolio.android.model.ServiceImage;
import com.evrolio.android.oss.OssImageUrls;
import com.evrolio.android.ui.adapter2.ServiceImageAdapter;
import com.evrolio.android.ui.activity.PublishServiceEditImagesActivity;
import com.evrolio.android.ui.listener.ThrottledClickListener;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.ImageUtil;
import com.evrolio.android.util.StringUtils2;

import java.io.File;

public class PublishImageViewHolder extends RecyclerView.ViewHolder {
    private ImageView imageView, deleteIcon;
    private View rootView, badImageContainer;
    /**
     * Replaced on every bind. The touch listener reads this field, so a null callback turns off
     * the bitmap handoff and the bad-image removal.
     */
    private PublishServiceEditImagesActivity.OnItemLongPressListener callback;
    private float touchX, touchY;
    private ServiceImage image;
    private int imageSize;

    public PublishImageViewHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    private void initViews(View itemView) {
        rootView = itemView;
        int screenWidth = StringUtils2.getScreenWidth();
        // Used for both the tile and the Picasso resize. For example, a 1080px screen at 3x
        // density gives (1080 - 30) / 4 = 262px.
        imageSize = (screenWidth - StringUtils2.dpToPx(10)) / 4;
        itemView.setLayoutParams(new ViewGroup.LayoutParams(imageSize, imageSize));
        imageView = (ImageView) itemView.findViewById(R.id.image_view);
        deleteIcon = (ImageView) itemView.findViewById(R.id.delete_icon);
        badImageContainer = itemView.findViewById(R.id.bad_image_container);
    }

    public void bind(final ServiceImage image, PublishServiceEditImagesActivity.OnItemLongPressListener callback, boolean showDeleteIcon, final ServiceImageAdapter adapter) {
        this.image = image;
        this.callback = callback;
        if(image.isLocalImage()) {
            if(image.isbad()) {
                badImageContainer.setVisibility(View.VISIBLE);
            } else {
                // A local image not yet marked bad is checked on disk at each bind. A missing file
                // marks the model bad, and a later bind then skips the check.
                File file = new File(image.getUrlOrPath());
                if(!file.exists()) {
                    image.setIsbad(true);
                    badImageContainer.setVisibility(View.VISIBLE);
                } else {
                    badImageContainer.setVisibility(View.GONE);
                    Picasso.with(imageView.getContext()).load(file).centerCrop().resize(imageSize, imageSize).into(imageView);
                }
            }
        } else {
            badImageContainer.setVisibility(View.GONE);
            // Remote images get the edit-image suffix from OssImageUrls appended to the URL before
            // loading.
            Picasso.with(imageView.getContext()).load(image.getUrlOrPath() + OssImageUrls.editServiceImage()).centerCrop().resize(imageSize, imageSize).into(imageView);
        }

        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Acts on press-down, not after a hold. Returning false below lets the click
                // listener still receive the same gesture.
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchX = event.getX();
                    touchY = event.getY();
                    if(PublishImageViewHolder.this.callback != null) {
                        // Touching a bad tile removes it through the adapter and shows a toast
                        // instead of handing off a bitmap.
                        if(image.isbad()) {
                            UiUtils.showToast(view.getContext(), "无法找到图片");
                            adapter.removeImage(getAdapterPosition());
                        } else {
                            try {
                                // If the drawable is not a BitmapDrawable, the cast throws. That
                                // exception, or any exception from scaling or the callback, is
                                // caught, and nothing is reported for this press.
                                BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
                                Bitmap bitmap = drawable == null ? null : drawable.getBitmap();
                                if (bitmap != null) {
                                    // Scales only when both sides differ from imageSize. A 262x400
                                    // bitmap, for example, passes through unscaled.
                                    if (bitmap.getWidth() != imageSize && bitmap.getHeight() != imageSize) {
                                        bitmap = ImageUtil.scaleBitmapToMax(bitmap, imageSize);
                                    }
                                    PublishImageViewHolder.this.callback.onItemLongPress(bitmap, getAdapterPosition(), touchX, touchY);
                                }
                            } catch(java.lang.Exception e) {

                            }
                        }
                    }
                }
                return false;
            }
        });

        if(showDeleteIcon) {
            deleteIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space in the layout.
            deleteIcon.setVisibility(View.INVISIBLE);
        }
        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, so it reflects any moves made since bind.
                adapter.removeImage(getAdapterPosition());
            }
        });

        rootView.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // Bad images never open zoom; touching them removes them instead.
                if(!image.isbad()) {
                    openZoom();
                }
            }
        });
    }

    public void openZoom() {
        // Casts the root view's context directly, so the item must be inflated with the
        // edit-images activity itself as its context.
        Activity activity = (Activity) rootView.getContext();
        ((PublishServiceEditImagesActivity)activity).startPhotoZoom(getAdapterPosition());
    }

}
