/*
 * Shows a list of image URLs as full-screen zoomable pages. Each page starts with a placeholder
 * and a spinner, then downloads its bitmap through Picasso inside a background Observable, tagged
 * with the constructor's requestTag. The result picks one of two views: LargeImageView for bitmaps
 * taller than EvroLio.largeImageThreshold, otherwise PhotoView with a base matrix that fits the
 * screen width. Taps on either view report the page position and URL to the ItemClickListener, if
 * one is set. Pages are never reused; destroyItem only detaches them.
 */
package com.evrolio.android.ui.adapter.pager;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.github.chrisbanes.photoview.PhotoView;
import com.github.chrisbanes.photoview.OnViewTapListener;
import com.shizhefei.view.largeimage.LargeImageView;
import com.evrolio.android.R;
import com.evrolio.android.application.EvroLio;
import com.evrolio.android.network.image.BytesDecoderFactory;
import com.evrolio.android.network.subscriber.BaseSubscriber;
import com.evrolio.android.ui.widget.LoadingProgressView;
import com.evrolio.android.util.ImageUtil;
import com.evrolio.android.util.IoMainTransformer;
import com.evrolio.android.util.StringUtils2;

import java.io.IOException;
import java.util.List;

public class BigImagePagerAdapter extends PagerAdapter {

    private List<String> imageUrls;
    private ItemClickListener itemClickListener;
    /**
     * Tag attached to every Picasso request here, so the caller can pause, resume or cancel these
     * loads as one group.
     */
    private Object requestTag;
    public BigImagePagerAdapter(Object requestTag) {
        this.requestTag = requestTag;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        View view = null;
        if (view == null) {
            // Each call inflates a fresh page; nothing is shared between positions.
            view = LayoutInflater.from(container.getContext()).inflate(R.layout.service_detail_big_image, container, false);
        }
        final PhotoView photoView = (PhotoView) view.findViewById(R.id.banner_image);
        final LargeImageView largeImageView = (LargeImageView) view.findViewById(R.id.large_image);
        final LoadingProgressView loadingView = (LoadingProgressView) view.findViewById(R.id.loading_view);
        // The placeholder and running spinner stay until the subscriber below receives a result.
        photoView.setImageResource(R.drawable.big_default_image);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.start();
        // Picasso's get() blocks, so the download runs inside this Observable; an IOException is
        // caught, bitmap stays null and null is still emitted, so the subscriber always receives
        // exactly one value.
        rx.Observable.create(new rx.Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(rx.Subscriber<? super Bitmap> subscriber) {
                Bitmap bitmap = null;
                try {
                    // RGB_565 halves pixel memory when the app reports low memory; otherwise
                    // Picasso's default config is used.
                    if (EvroLio.isLowMemory()) {
                        bitmap = Picasso.with(container.getContext()).load(imageUrls.get(position)).config(Bitmap.Config.RGB_565)
                                .tag(requestTag).get();
                    }else {
                        bitmap = Picasso.with(container.getContext()).load(imageUrls.get(position))
                                .tag(requestTag).get();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                subscriber.onNext(bitmap);
            }
        }).compose(new IoMainTransformer()).subscribe(new BaseSubscriber() {
                                            @Override
                                            public void onNext(Object bitmap) {
                                                showBitmap((Bitmap)bitmap);
                                            }

                                            public void showBitmap(Bitmap bitmap) {
                                                // Hands the value to BaseSubscriber's own onNext
                                                // before the page is updated.
                                                super.onNext(bitmap);
                                                if (bitmap != null) {
                                                    // Bitmaps taller than EvroLio.largeImageThreshold
                                                    // pixels go to LargeImageView. It gets the bitmap
                                                    // re-encoded as JPEG bytes, together with the
                                                    // bitmap's width and height.
                                                    if (bitmap.getHeight() > EvroLio.largeImageThreshold) {
                                                        photoView.setVisibility(View.GONE);
                                                        largeImageView.setVisibility(View.VISIBLE);
                                                        largeImageView.setImage(new BytesDecoderFactory(ImageUtil.toJpegBytes(bitmap), bitmap.getWidth(), bitmap.getHeight()));
                                                        // A tap on the tall view is reported the same way as
                                                        // a tap on PhotoView.
                                                        largeImageView.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                if (itemClickListener != null) {
                                                                    itemClickListener.onItemClick(position, imageUrls.get(position));
                                                                }
                                                            }
                                                        });
                                                    }
                                                    else {
                                                        // Fits the bitmap to the screen width: on a
                                                        // 1080-pixel-wide screen a 540x800 bitmap gets scale
                                                        // 2.0 and is drawn 1080x1600.
                                                        float scale = StringUtils2.getScreenWidth() * 1.0f / bitmap.getWidth();
                                                        Matrix matrix = new Matrix();
                                                        matrix.setScale(scale, scale);
                                                        // Shorter images are centered vertically: in a
                                                        // 1920-pixel-high PhotoView the 1600-high example
                                                        // moves down (1920 - 1600) / 2 = 160. A view that
                                                        // has not been laid out yet reports height 0 and
                                                        // gets no shift.
                                                        if (bitmap.getHeight() * scale < photoView.getHeight()) {
                                                            matrix.postTranslate(0, (photoView.getHeight() - bitmap.getHeight() * scale) / 2);
                                                        }
                                                        photoView.setBaseMatrix(matrix);
                                                        // Max zoom is the factor that makes the drawn height
                                                        // fill the screen height, but at least 3. A 1920
                                                        // screen height over 1600 gives 1.2, which is raised
                                                        // to 3, so the levels are 1, 1.5 and 3. The floor of
                                                        // 3 keeps 1 < max/2 < max, the strictly rising order
                                                        // PhotoView requires.
                                                        float maxScale = StringUtils2.getScreenHeight() / (bitmap.getHeight() * scale);
                                                        maxScale = Math.max(maxScale, 3f);
                                                        photoView.setImageBitmap(bitmap);
                                                        photoView.setScaleLevels(1f, maxScale / 2.0f, maxScale);
                                                        // Reports a tap on the image area with this page's
                                                        // position and URL.
                                                        photoView.setOnViewTapListener(new OnViewTapListener() {
                                                            @Override
                                                            public void onViewTap(View view, float v, float v2) {
                                                                if (itemClickListener != null) {
                                                                    itemClickListener.onItemClick(position, imageUrls.get(position));
                                                                }
                                                            }
                                                        });
                                                        largeImageView.setVisibility(View.GONE);
                                                        photoView.setVisibility(View.VISIBLE);
                                                    }
                                                }
                                                // A failed load keeps the placeholder, without the
                                                // spinner.
                                                loadingView.setVisibility(View.GONE);
                                                loadingView.stop();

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
        // No list yet means no pages.
        return imageUrls == null ? 0 : imageUrls.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        // Only detaches the page; nothing is kept for reuse.
        container.removeView((View) view);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Replaces the list and tells the pager to recount and rebuild its pages.
     */
    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
        notifyDataSetChanged();
    }


    /**
     * Callback for taps on a loaded page, given its position and the URL it was loaded from.
     */
    public interface ItemClickListener {
        void onItemClick(int position, String url);
    }
}
