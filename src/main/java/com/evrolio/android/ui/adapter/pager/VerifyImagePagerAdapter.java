/*
 * Shows VerifyImage entries as pages, each with a photo, an optional caption and, for videos, a
 * play button that opens the video screen. Each entry's URL is first turned into a presigned URL
 * through OssManager on an IO thread. The result is kept in localPathCache under the original URL,
 * so later pages for the same entry skip that step and load straight from the stored URL. Both
 * paths download with Picasso, then the shared showBitmap helper picks LargeImageView or a fitted
 * PhotoView. Each page's Subscription is stored in the page view's tag under R.id.verify_image and
 * cancelled in destroyItem.
 */
package com.evrolio.android.ui.adapter.pager;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.github.chrisbanes.photoview.PhotoView;
import com.shizhefei.view.largeimage.LargeImageView;
import com.evrolio.android.R;
import com.evrolio.android.application.EvroLio;
import com.evrolio.android.network.image.BytesDecoderFactory;
import com.evrolio.android.network.result.VerifyImage;
import com.evrolio.android.network.subscriber.SimpleSubscriber;
import com.evrolio.android.oss.OssManager;
import com.evrolio.android.ui.activity.VerifyVideoViewActivity;
import com.evrolio.android.ui.widget.LoadingProgressView;
import com.evrolio.android.util.ImageUtil;
import com.evrolio.android.util.IoMainTransformer;
import com.evrolio.android.util.StringUtils2;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class VerifyImagePagerAdapter extends PagerAdapter {

    private List<VerifyImage> verifyImages;
    /**
     * Maps each original image URL to its presigned URL. It is written on the IO thread and read
     * on both the IO and main threads, so every access locks on the map itself.
     */
    private HashMap<String, String> localPathCache = new HashMap<>();

    /**
     * Returns null when the URL has not been presigned yet.
     */
    private String cachedPath(String url) {
        synchronized (localPathCache) {
            return localPathCache.get(url);
        }
    }

    /**
     * Shared layout step for both load paths: bitmaps taller than EvroLio.largeImageThreshold go
     * to LargeImageView as JPEG bytes with their size, and others go to PhotoView scaled to the
     * screen width. No tap listeners are set here.
     */
    private void showBitmap(Bitmap bitmap, PhotoView photoView, LargeImageView largeImageView) {
        if (bitmap.getHeight() > EvroLio.largeImageThreshold) {
            photoView.setVisibility(View.GONE);
            largeImageView.setVisibility(View.VISIBLE);
            largeImageView.setImage(new BytesDecoderFactory(ImageUtil.toJpegBytes(bitmap), bitmap.getWidth(), bitmap.getHeight()));
        }
        else {
            // On a 1080x1920 screen a 540x800 bitmap gets scale 2.0 and is drawn 1600 high; in a
            // 1920-high view it is shifted down (1920 - 1600) / 2 = 160. A view with height 0 gets
            // no shift.
            float scale = StringUtils2.getScreenWidth() * 1.0f / bitmap.getWidth();
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            if (bitmap.getHeight() * scale < photoView.getHeight()) {
                matrix.postTranslate(0, (photoView.getHeight() - bitmap.getHeight() * scale) / 2);
            }
            photoView.setBaseMatrix(matrix);
            // Max zoom fills the screen height but is never below 3, keeping 1 < max/2 < max as
            // PhotoView requires; the example gives 1.2, raised to 3, so the levels are 1, 1.5 and
            // 3.
            float maxScale = StringUtils2.getScreenHeight() / (bitmap.getHeight() * scale);
            maxScale = Math.max(maxScale, 3f);
            photoView.setImageBitmap(bitmap);
            photoView.setScaleLevels(1f, maxScale / 2.0f, maxScale);
            largeImageView.setVisibility(View.GONE);
            photoView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.skill_image_view_pager_item, container, false);
        final TextView textView = (TextView) view.findViewById(R.id.image_text);
        final VerifyImage verifyImage = verifyImages.get(position);
        final LoadingProgressView loadingView = (LoadingProgressView) view.findViewById(R.id.loading_view);
        final ImageView videoPlay = (ImageView) view.findViewById(R.id.video_play);
        // The caption text also controls tapping: the photo's toggle below acts only when this
        // text is non-empty.
        if (StringUtils2.isEmpty(verifyImage.getDescription())) {
            textView.setVisibility(View.GONE);
        }
        else {
            textView.setText(verifyImage.getDescription());
            //消费点击事件
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            textView.setVisibility(View.VISIBLE);
        }
        final PhotoView photoView = (PhotoView) view.findViewById(R.id.verify_image);
        final LargeImageView largeImageView = (LargeImageView) view.findViewById(R.id.large_image);
        // A stored presigned URL means this entry was loaded before, so presigning is skipped.
        if (!StringUtils2.isEmpty(cachedPath(verifyImage.getUrl()))) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.start();
            // Picasso's get() blocks, so loading runs inside this Observable; the stored URL is
            // read from the map again on that thread, and an IOException leaves null, which is
            // still emitted.
            rx.Subscription subscription = rx.Observable.create(new rx.Observable.OnSubscribe<Bitmap>() {
                @Override
                public void call(rx.Subscriber<? super Bitmap> subscriber) {
                    Bitmap bitmap = null;
                    try {
                        if (EvroLio.isLowMemory()) {
                            bitmap = Picasso.with(container.getContext()).load(cachedPath(verifyImage.getUrl())).config(Bitmap.Config.RGB_565).get();
                        }
                        else {
                            bitmap = Picasso.with(container.getContext()).load(cachedPath(verifyImage.getUrl())).get();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    subscriber.onNext(bitmap);
                }
            }).compose(new IoMainTransformer()).subscribe(new SimpleSubscriber() {
                @Override
                public void onNext(Object bitmap) {
                    showBitmap((Bitmap)bitmap);
                }

                public void showBitmap(Bitmap bitmap) {
                    // Hands the value to SimpleSubscriber's own onNext before the page is updated.
                    super.onNext(bitmap);
                    // The play button appears once the load ends, whether or not it produced a
                    // bitmap.
                    if (verifyImage.isVideo()) {
                        videoPlay.setVisibility(View.VISIBLE);
                    }
                    loadingView.setVisibility(View.GONE);
                    loadingView.stop();
                    if (bitmap != null) {
                        // The anonymous subscriber's own showBitmap hides the adapter's helper, so
                        // the outer instance is named explicitly.
                        VerifyImagePagerAdapter.this.showBitmap(bitmap, photoView, largeImageView);
                    }
                }
            });
            // Stored in the view's tag so destroyItem can unsubscribe without a separate map.
            view.setTag(R.id.verify_image, subscription);
        }
        else {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.start();
            photoView.setImageResource(R.drawable.big_default_image);
            photoView.setImageResource(R.drawable.big_default_image);
            // Presigning runs first, on the IO scheduler set by subscribeOn below, and its result
            // flows into the map step.
            rx.Subscription subscription = rx.Observable.create(new rx.Observable.OnSubscribe<String>() {
                @Override
                public void call(rx.Subscriber<? super String> subscriber) {
                    subscriber.onNext(OssManager.getInstance().presignPrivateUrl(verifyImage.getUrl()));
                }
            }).map(new rx.functions.Func1<String, Bitmap>() {
                @Override
                public Bitmap call(String presignUrl) {
                    // The presigned URL is stored before downloading, so it stays cached even if
                    // the download fails.
                    synchronized (localPathCache) {
                        localPathCache.put(verifyImage.getUrl(), presignUrl);
                    }
                    Bitmap bitmap = null;
                    try {
                        if (EvroLio.isLowMemory()) {
                            bitmap = Picasso.with(container.getContext()).load(presignUrl)
                                    .config(Bitmap.Config.RGB_565).get();
                        }
                        else {

                            bitmap = Picasso.with(container.getContext()).load(presignUrl)
                                    .get();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return bitmap;
                }
            }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new SimpleSubscriber() {
                @Override
                public void onNext(Object bitmap) {
                    showBitmap((Bitmap)bitmap);
                }

                public void showBitmap(Bitmap bitmap) {
                    super.onNext(bitmap);
                    if (verifyImage.isVideo()) {
                        videoPlay.setVisibility(View.VISIBLE);
                    }
                    loadingView.setVisibility(View.GONE);
                    loadingView.stop();
                    if (bitmap != null) {
                        VerifyImagePagerAdapter.this.showBitmap(bitmap, photoView, largeImageView);
                    }
                }
            });
            view.setTag(R.id.verify_image, subscription);
        }
        // While the spinner shows, the play button waits and the subscriber reveals it when
        // loading ends; the click handler is attached now.
        if (verifyImage.isVideo()) {
            if (loadingView.getVisibility() != View.VISIBLE) {
                videoPlay.setVisibility(View.VISIBLE);
            }
            videoPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the video screen with the caption, the video id and the original image
                    // URL.
                    VerifyVideoViewActivity.start(v.getContext(), verifyImage.getDescription(), verifyImage.getVideo_id(), verifyImage.getUrl());
                }
            });
        }
        else {
            videoPlay.setVisibility(View.GONE);
        }
        // Tapping the photo hides or shows the caption and the play button together, but only when
        // there is caption text; with an empty caption a tap changes nothing.
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtils2.isEmpty(textView.getText().toString())) {
                    if (textView.getVisibility() == View.VISIBLE) {
                        textView.setVisibility(View.GONE);
                        videoPlay.setVisibility(View.GONE);
                    }
                    else {
                        textView.setVisibility(View.VISIBLE);
                        if (verifyImage.isVideo()) {
                            videoPlay.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
        // Tapping a tall image toggles in the same way, but without the caption-text check.
        largeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (textView.getVisibility() == View.VISIBLE) {
                    textView.setVisibility(View.GONE);
                    videoPlay.setVisibility(View.GONE);
                }
                else {
                    textView.setVisibility(View.VISIBLE);
                    if (verifyImage.isVideo()) {
                        videoPlay.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return verifyImages == null ? 3 : verifyImages.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Reads the Subscription stored by instantiateItem; the instanceof check also passes over
        // a missing tag.
        Object subscription = ((View) object).getTag(R.id.verify_image);
        if (subscription instanceof rx.Subscription) {
            ((rx.Subscription) subscription).unsubscribe();
        }
        container.removeView((View) object);
    }

    /**
     * Replaces the list and notifies the pager; the presigned-URL map is kept, so entries with an
     * already seen URL skip presigning.
     */
    public void setVerifyImages(List<VerifyImage> images) {
        this.verifyImages = images;
        notifyDataSetChanged();
    }
}
