/*
 * Binds one VerifyImage into a square grid cell that shows its picture, a display checkbox and
 * touch hooks. bind loads the picture from a signed URL cached in the VerifyImageAdapter, building
 * and caching that URL on an IO thread when it is missing. It writes checkbox changes back into
 * the item's display flag and reports touch-down, with a bitmap of the picture, to the long-press
 * callback. boundImage records the current item so that late URL results for a recycled cell are
 * dropped.
 */
package com.evrolio.android.ui.holder.publish;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.evrolio.android.R;
import com.evrolio.android.network.result.VerifyImage;
import com.evrolio.android.network.subscriber.SimpleSubscriber;
import com.evrolio.android.oss.OssImageUrls;
import com.evrolio.android.oss.OssManager;
import com.evrolio.android.ui.activity.PublishServiceEditImagesActivity;
import com.evrolio.android.ui.adapter2.VerifyImageAdapter;
import com.evrolio.android.util.ImageUtil;
import com.evrolio.android.util.StringUtils2;

import rx.Observable;

public class PublishImageViewHolder extends RecyclerView.ViewHolder {
    private View rootView;
    private ImageView image;
    private CheckBox checkBox;
    private View checkContainer;
    private int size; // 图片宽高
    private PublishServiceEditImagesActivity.OnItemLongPressListener callback;
    private int position;
    private VerifyImage boundImage;

    private float touchDownX, touchDownY;

    public PublishImageViewHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    private void initViews(View itemView) {
        rootView = itemView;
        // Four cells per row share the screen less 10dp; e.g. a 1080px screen where 10dp is 30px
        // gives (1080 - 30) / 4 = 262px, with the fraction dropped by integer division.
        size = (StringUtils2.getScreenWidth() - StringUtils2.dpToPx(10.0F)) / 4;
        itemView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        image = (ImageView) itemView.findViewById(R.id.image_view);
        checkBox = (CheckBox) itemView.findViewById(R.id.check_box);
        checkContainer = itemView.findViewById(R.id.checkbox_container);
    }

    public void bind(final VerifyImage verifyImage, int position, final VerifyImageAdapter adapter, PublishServiceEditImagesActivity.OnItemLongPressListener callback, View.OnClickListener onClickListener) {
        this.position = position;
        this.boundImage = verifyImage;
        // The adapter maps an image's stored URL to a displayable URL; an empty entry means none
        // has been made yet.
        String displayName = adapter.getDisplayName(verifyImage.getUrl());
        if (!StringUtils2.isEmpty(displayName)) {
            Picasso.with(image.getContext()).load(displayName).resize(size, size).centerCrop().placeholder(R.drawable.small_default_image).into(image);
        } else {
            image.setImageResource(R.drawable.small_default_image);
            Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(rx.Subscriber<? super String> subscriber) {
                    // The signed URL is built from the object key plus the sort skill image
                    // suffix.
                    subscriber.onNext(OssManager.getInstance().presignPrivateUrl(OssManager.getInstance().toObjectKey(verifyImage.getUrl()) + OssImageUrls.sortSkillImage()));
                }
            }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new SimpleSubscriber<String>() {
                @Override
                public void onNext(String url) {
                    // The URL is cached even when the cell has moved on, so the next bind of that
                    // image loads it directly.
                    adapter.putDisplayName(verifyImage.getUrl(), url);
                    // Identity check: if the holder was rebound to another VerifyImage while the
                    // URL was being built, loading here would put the wrong picture in the cell.
                    if (boundImage != verifyImage) {
                        return;
                    }
                    Picasso.with(image.getContext()).load(url).resize(size, size).centerCrop().placeholder(R.drawable.small_default_image).into(image);
                }
            });
        }
        this.callback = callback;
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN is handled, and returning false leaves the event to the normal
                // click handling set at the end of bind.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                    if (PublishImageViewHolder.this.callback != null) {
                        BitmapDrawable drawable = (BitmapDrawable) image.getDrawable();
                        Bitmap bitmap = drawable == null ? null : drawable.getBitmap();
                        if (bitmap != null) {
                            // The bitmap is scaled only when neither side equals size; a bitmap
                            // with one side already at size is passed as is.
                            if (bitmap.getWidth() != size && bitmap.getHeight() != size) {
                                bitmap = ImageUtil.scaleBitmapToMax(bitmap, size);
                            }
                            PublishImageViewHolder.this.callback.onItemLongPress(bitmap, getAdapterPosition(), touchDownX, touchDownY);
                        }
                    }
                }
                return false;
            }
        });

        // The old listener is cleared first; otherwise setChecked on a recycled cell would fire it
        // and overwrite the previous item's display flag.
        checkBox.setOnCheckedChangeListener(null);
        // A display value of 1 means checked and any other value leaves the box unchecked;
        // toggling writes back 1 or 0.
        if (verifyImage.getDisplay() == 1) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                verifyImage.setDisplay(isChecked ? 1 : 0);
            }
        });

        checkContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // performClick toggles the box and fires the listener above, so a tap anywhere in
                // the container changes the display flag.
                checkBox.performClick();
            }
        });

        rootView.setOnClickListener(onClickListener);
    }
}
