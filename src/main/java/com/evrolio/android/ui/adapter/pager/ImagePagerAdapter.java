/*
 * Shows images as full-screen zoomable pages, from either local file paths or remote URLs, chosen
 * once by the constructor flag. A local page reads only the file's dimensions first. It then picks
 * LargeImageView for very tall files, a downscaled Picasso load for files wider than the screen,
 * or a base matrix that scales narrower files up. A remote page appends the OSS comment-image
 * suffix, downloads inside a background Observable and chooses between LargeImageView and
 * PhotoView from the bitmap's size. Each remote load's Subscription is stored per page view and
 * cancelled by destroyItem, and taps on a loaded remote page reach the ImageClickListener.
 */
package com.evrolio.android.ui.adapter.pager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.evrolio.android.oss.OssImageUrls;
import com.evrolio.android.ui.widget.LoadingProgressView;
import com.evrolio.android.util.ImageUtil;
import com.evrolio.android.util.IoMainTransformer;
import com.evrolio.android.util.StringUtils2;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImagePagerAdapter extends PagerAdapter {

    private List<String> imageUrls;
    private ImageClickListener clickListener = null;
    /**
     * Fixed at construction: true means imageUrls holds file paths, false means remote URLs.
     */
    private boolean isLocal;
    /**
     * Running remote loads keyed by their page view; instantiateItem adds entries and destroyItem
     * removes them. Local pages never get an entry.
     */
    private final Map<View, rx.Subscription> subscriptions = new HashMap<View, rx.Subscription>();

    public ImagePagerAdapter(boolean isLocal) {
        this.isLocal = isLocal;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        View view = LayoutInflater.from(container.getContext())
                .inflate(R.layout.service_detail_big_image, container, false);
        final PhotoView photoView = (PhotoView) view.findViewById(R.id.banner_image);
        final LargeImageView largeImageView = (LargeImageView) view.findViewById(R.id.large_image);
        final LoadingProgressView loadingView = (LoadingProgressView) view.findViewById(R.id.loading_view);
        // Local pages show no spinner, keep no subscription and set no tap listener.
        if (isLocal) {
            String imgPath = imageUrls.get(position);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only decoding fills outWidth and outHeight without allocating pixels, so the
            // layout can be chosen before any bitmap is loaded.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imgPath, options);
            // Files taller than EvroLio.largeImageThreshold pixels are decoded by LargeImageView
            // straight from the path.
            if (options.outHeight > EvroLio.largeImageThreshold) {
                photoView.setVisibility(View.GONE);
                largeImageView.setVisibility(View.VISIBLE);
                largeImageView.setImage(new com.shizhefei.view.largeimage.factory.FileBitmapDecoderFactory(imgPath));
            }
            else{
                // Files wider than the screen are downscaled by Picasso to the screen width with
                // the aspect ratio kept: a 2160x1000 file on a 1080-wide screen gives scale 0.5
                // and a 1080x500 bitmap.
                if (options.outWidth > StringUtils2.getScreenWidth()) {
                    largeImageView.setVisibility(View.GONE);
                    photoView.setVisibility(View.VISIBLE);
                    float scale = StringUtils2.getScreenWidth() * 1.0f / options.outWidth;
                    // Max zoom makes the shown height fill the screen height, floored at 3 so the
                    // levels 1, max/2 and max stay in the rising order PhotoView requires. The
                    // 1080x500 example on a 1920-high screen gives 3.84, so the levels are 1, 1.92
                    // and 3.84.
                    float maxScale = StringUtils2.getScreenHeight() / (options.outHeight * scale);
                    maxScale = Math.max(maxScale, 3f);
                    if (EvroLio.isLowMemory()) {
                        Picasso.with(container.getContext()).load(new File(imgPath))
                                .resize((int) (options.outWidth * scale), (int) (options.outHeight * scale))
                                .config(Bitmap.Config.RGB_565)
                                .into(photoView);
                    }
                    else {
                        Picasso.with(container.getContext()).load(new File(imgPath))
                                .resize((int) (options.outWidth * scale), (int) (options.outHeight * scale))
                                .into(photoView);
                    }
                    photoView.setScaleLevels(1f, maxScale / 2.0f, maxScale);
                }
                else {
                    largeImageView.setVisibility(View.GONE);
                    photoView.setVisibility(View.VISIBLE);
                    // Narrower files load at full size and are stretched to the screen width by
                    // the base matrix instead: a 540x800 file on a 1080-wide screen gets scale
                    // 2.0.
                    Matrix matrix = new Matrix();
                    float scale = StringUtils2.getScreenWidth() * 1.0f / options.outWidth;
                    matrix.postScale(scale, scale);
                    // Centers the scaled image vertically when it is shorter than the view; a view
                    // that has not been laid out reports height 0 and gets no shift.
                    if (options.outHeight * scale < photoView.getHeight()) {
                        matrix.postTranslate(0, (photoView.getHeight() - options.outHeight * scale) / 2);
                    }
                    photoView.setBaseMatrix(matrix);
                    float maxScale = StringUtils2.getScreenHeight() / (options.outHeight * scale);
                    maxScale = Math.max(maxScale, 3f);
                    photoView.setScaleLevels(1f, maxScale / 2.0f, maxScale);
                    if (EvroLio.isLowMemory()) {
                        Picasso.with(container.getContext()).load(new File(imgPath)).config(Bitmap.Config.RGB_565).into(photoView);
                    }
                    else {
                        Picasso.with(container.getContext()).load(new File(imgPath)).into(photoView);
                    }
                }
            }
        }
        else {
            // Remote pages start with the placeholder and a running spinner until the subscriber
            // below runs.
            photoView.setImageResource(R.drawable.big_default_image);
            // The OSS suffix picks the big comment-image rendition of the stored URL.
            final String url = imageUrls.get(position) + OssImageUrls.commentBigImage();
            loadingView.setVisibility(View.VISIBLE);
            loadingView.start();
            // Picasso's get() blocks, so it runs inside this Observable; an IOException is caught
            // and null is emitted, so the subscriber always receives one value.
            rx.Subscription subscription = rx.Observable.create(new rx.Observable.OnSubscribe<Bitmap>() {
                @Override
                public void call(rx.Subscriber<? super Bitmap> subscriber) {
                    Bitmap bitmap = null;
                    try {
                        // RGB_565 halves pixel memory when the app reports low memory.
                        if (EvroLio.isLowMemory()) {
                            bitmap = Picasso.with(container.getContext()).load(url).config(Bitmap.Config.RGB_565).get();
                        }
                        else {
                            bitmap = Picasso.with(container.getContext()).load(url).get();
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
                    // Hands the value to BaseSubscriber's own onNext before the page is updated.
                    super.onNext(bitmap);
                    // A failed load keeps the placeholder and only removes the spinner.
                    if (bitmap == null) {
                        loadingView.stop();
                        loadingView.setVisibility(View.GONE);
                    }
                    else {
                        if (bitmap.getHeight() > EvroLio.largeImageThreshold) {
                            photoView.setVisibility(View.GONE);
                            largeImageView.setVisibility(View.VISIBLE);
                            // The bitmap exists only in memory, so it is re-encoded as JPEG bytes
                            // and passed with its dimensions to LargeImageView.
                            largeImageView.setImage(new BytesDecoderFactory(ImageUtil.toJpegBytes(bitmap), bitmap.getWidth(), bitmap.getHeight()));
                            largeImageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (clickListener != null) {
                                        clickListener.onImageClick();
                                    }
                                }
                            });
                        }
                        else {
                            // Same fit-to-width base matrix as the local path: scale is the screen
                            // width divided by the bitmap width, with vertical centering when the
                            // result is shorter than the view.
                            float scale = StringUtils2.getScreenWidth() * 1.0f / bitmap.getWidth();
                            Matrix matrix = new Matrix();
                            matrix.setScale(scale, scale);
                            if (bitmap.getHeight() * scale < photoView.getHeight()) {
                                matrix.postTranslate(0, (photoView.getHeight() - bitmap.getHeight() * scale) / 2);
                            }
                            photoView.setBaseMatrix(matrix);
                            // Same max-zoom rule as the local path, with its floor of 3.
                            float maxScale = StringUtils2.getScreenHeight() / (bitmap.getHeight() * scale);
                            maxScale = Math.max(maxScale, 3f);
                            photoView.setImageBitmap(bitmap);
                            photoView.setScaleLevels(1f, maxScale / 2.0f, maxScale);
                            // Taps only report that the image was tapped, without a position or
                            // URL.
                            photoView.setOnViewTapListener(new OnViewTapListener() {
                                @Override
                                public void onViewTap(View view, float v, float v2) {
                                    if (clickListener != null) {
                                        clickListener.onImageClick();
                                    }
                                }
                            });
                            largeImageView.setVisibility(View.GONE);
                            photoView.setVisibility(View.VISIBLE);
                        }
                        loadingView.stop();
                        loadingView.setVisibility(View.GONE);
                    }
                }
            });
            // Stored so destroyItem can cancel a load that is still running when the page leaves
            // the pager.
            subscriptions.put(view, subscription);
        }

        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        // There is no null check here, so setImageUrls must run before the pager asks for the
        // count.
        return imageUrls.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the entry drops the map's reference to the detached view; local pages find no
        // entry and are only detached.
        rx.Subscription subscription = subscriptions.remove(object);
        if (subscription != null) {
            // Once unsubscribed, the pending bitmap is no longer delivered, so the detached page
            // is not updated.
            subscription.unsubscribe();
        }
        container.removeView((View) object);
    }

    public void setOnImageClickListener(ImageClickListener listener) {
        this.clickListener = listener;
    }

    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
        notifyDataSetChanged();
    }


    /**
     * Callback for taps on a loaded remote page; it carries no position or URL.
     */
    public interface ImageClickListener {
        void onImageClick();
    }
}
