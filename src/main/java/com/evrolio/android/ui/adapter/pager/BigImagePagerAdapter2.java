/*
 * Shows a list of UploadImage items full screen in a ViewPager, one inflated page per image. An
 * image with a local path is measured first without decoding its pixels, then shown in
 * LargeImageView if it is tall or in a zoomable PhotoView scaled to screen width. Any other image
 * is fetched from a presigned OSS URL by a blocking Picasso get inside an Rx observable. That
 * subscription is stored under its page view, and destroyItem unsubscribes it when the page
 * leaves. getCount follows the list passed to setImages.
 */
package com.evrolio.android.ui.adapter.pager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.github.chrisbanes.photoview.PhotoView;
import com.shizhefei.view.largeimage.LargeImageView;
import com.evrolio.android.R;
import com.evrolio.android.application.EvroLio;
import com.evrolio.android.model.UploadImage;
import com.evrolio.android.network.image.BytesDecoderFactory;
import com.evrolio.android.network.subscriber.BaseSubscriber;
import com.evrolio.android.ui.widget.LoadingProgressView;
import com.evrolio.android.util.ImageUtil;
import com.evrolio.android.util.IoMainTransformer;
import com.evrolio.android.util.StringUtils2;
import com.evrolio.android.oss.OssManager;
import com.evrolio.android.ui.util.ListUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BigImagePagerAdapter2 extends android.support.v4.view.PagerAdapter {
    private List<UploadImage> images;
    /**
     * Picks presignPrivateUrl when true and presignPublicUrl when false for remote images.
     */
    private boolean useSignedUrl = false;
    /**
     * Only pages loaded from the network have an entry here; local pages never get one.
     */
    private final Map<View, rx.Subscription> subscriptions = new HashMap<View, rx.Subscription>();

    public BigImagePagerAdapter2(boolean useSignedUrl) {
        this.useSignedUrl = useSignedUrl;
    }


    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.service_detail_big_image, container, false);
        final PhotoView imageView = (PhotoView) view.findViewById(R.id.banner_image);
        final LargeImageView largeImageView = (LargeImageView) view.findViewById(R.id.large_image);
        final LoadingProgressView loadingView = (LoadingProgressView) view.findViewById(R.id.loading_view);
        final UploadImage image = images.get(position);
        if (!StringUtils2.isEmpty(image.getPath())) {
            //说明该图片为用户本地加载的图片，可以直接使用
            String path = image.getPath();
            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and
            // allocates no bitmap.
            boundsOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, boundsOptions);
            // Images taller than EvroLio.largeImageThreshold pixels go to LargeImageView instead
            // of PhotoView. The remote branch uses the same threshold.
            if (boundsOptions.outHeight > EvroLio.largeImageThreshold) {
                imageView.setVisibility(View.GONE);
                largeImageView.setVisibility(View.VISIBLE);
                largeImageView.setImage(new com.shizhefei.view.largeimage.factory.FileBitmapDecoderFactory(path));
            } else {
                //说明宽度大于屏幕
                if (boundsOptions.outWidth > StringUtils2.getScreenWidth()) {
                    largeImageView.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    // Scales the image down to screen width; for example, on a 1080x1920 screen a
                    // 2160x1000 image gives scale 0.5 and is resized to 1080x500, screenScale is
                    // 1920/500 = 3.84, and the zoom levels become 1, 1.92 and 3.84.
                    float scale = StringUtils2.getScreenWidth() * 1.0f / boundsOptions.outWidth;
                    float screenScale = StringUtils2.getScreenHeight() / (scale * boundsOptions.outHeight);
                    float maxScale = Math.max(screenScale, 3f);
                    // RGB_565 uses 2 bytes per pixel, half of the default ARGB_8888, and drops
                    // alpha.
                    if (EvroLio.isLowMemory()) {
                        Picasso.with(container.getContext())
                                .load(new File(path))
                                .resize((int) (boundsOptions.outWidth * scale), (int) (boundsOptions.outHeight * scale))
                                .config(Bitmap.Config.RGB_565)
                                .into(imageView);
                    } else {
                        Picasso.with(container.getContext())
                                .load(new File(path))
                                .resize((int) (boundsOptions.outWidth * scale), (int) (boundsOptions.outHeight * scale))
                                .into(imageView);
                    }
                    // Minimum, medium and maximum zoom; the maximum is at least 3 and at least
                    // enough to fill the screen height.
                    imageView.setScaleLevels(1, maxScale / 2, maxScale);
                } else {
                    largeImageView.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    Matrix imageMatrix = new Matrix();
                    // This image is no wider than the screen, so the scale is 1 or more; a 540x400
                    // image on a 1080-wide screen gets scale 2, and with an 1600-high view it is
                    // shifted down by (1600 - 800) / 2 = 400.
                    float scale = StringUtils2.getScreenWidth() * 1.0f / boundsOptions.outWidth;
                    imageMatrix.postScale(scale, scale);
                    if (boundsOptions.outHeight * scale < imageView.getHeight()) {
                        //缩放后高度小于控件高度时垂直居中
                        imageMatrix.postTranslate(0, (imageView.getHeight() - boundsOptions.outHeight * scale) / 2);
                    }
                    // The base matrix sets the fit that zoom level 1 refers to; the bitmap itself
                    // is loaded at full size below.
                    imageView.setBaseMatrix(imageMatrix);
                    float screenScale = StringUtils2.getScreenHeight() / (scale * boundsOptions.outHeight);
                    float maxScale = Math.max(screenScale, 3f);
                    imageView.setScaleLevels(1, maxScale / 2, maxScale);
                    if (EvroLio.isLowMemory()) {
                        Picasso.with(container.getContext())
                                .load(new File(path))
                                .config(Bitmap.Config.RGB_565)
                                .into(imageView);
                    } else {
                        Picasso.with(container.getContext())
                                .load(new File(path))
                                .into(imageView);
                    }
                }
            }
        } else {
            //说明从网络加载图片
            imageView.setImageResource(R.drawable.big_default_image);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.start();
            rx.Subscription subscription = rx.Observable.create(new rx.Observable.OnSubscribe<Bitmap>() {
                @Override
                public void call(rx.Subscriber<? super Bitmap> subscriber) {
                    String url = null;
                    if (useSignedUrl) {
                        // Presigning runs inside the observable, so it happens only when the
                        // observable is subscribed to.
                        url = OssManager.getInstance().presignPrivateUrl(image.getObjectKey());
                    } else {
                        url = OssManager.getInstance().presignPublicUrl(image.getObjectKey());
                    }
                    Bitmap bitmap = null;
                    try {
                        if (EvroLio.isLowMemory()) {
                            // Picasso's get() blocks until the bitmap is loaded and returns it
                            // directly, without a target view.
                            bitmap = Picasso.with(container.getContext()).load(url)
                                    .config(Bitmap.Config.RGB_565).get();
                        } else {
                            bitmap = Picasso.with(container.getContext()).load(url).get();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Only a single onNext is emitted; onCompleted is never called.
                    subscriber.onNext(bitmap);
                }
            }).compose(new IoMainTransformer())
                    .subscribe(new BaseSubscriber<Bitmap>() {

                        @Override
                        public void onNext(Bitmap bitmap) {
                            super.onNext(bitmap);
                            if (bitmap == null) {
                                loadingView.stop();
                                loadingView.setVisibility(View.GONE);
                                return;
                            }
                            if (bitmap.getHeight() > EvroLio.largeImageThreshold) {
                                imageView.setVisibility(View.GONE);
                                largeImageView.setVisibility(View.VISIBLE);
                                // A tall bitmap is re-encoded as JPEG bytes so LargeImageView can
                                // decode it in regions.
                                largeImageView.setImage(new BytesDecoderFactory(ImageUtil.toJpegBytes(bitmap), bitmap.getWidth(), bitmap.getHeight()));
                            } else {
                                float scale = StringUtils2.getScreenWidth() * 1.0f / bitmap.getWidth();
                                Matrix imageMatrix = new Matrix();
                                // setScale replaces the matrix contents, so the optional translate
                                // below is applied on top of the width fit.
                                imageMatrix.setScale(scale, scale);
                                if (bitmap.getHeight() * scale < imageView.getHeight()) {
                                    imageMatrix.postTranslate(0, (imageView.getHeight() - bitmap.getHeight() * scale) / 2);
                                }
                                imageView.setBaseMatrix(imageMatrix);
                                //通过放大比例换算出放大至屏幕高度的倍数作为最大的缩放比例
                                float screenScale = StringUtils2.getScreenHeight() / (scale * bitmap.getHeight());
                                //取计算出的放大比例与3之中较大的一个作为scale参数的第三个值
                                float maxScale = Math.max(screenScale, 3f);
                                imageView.setImageBitmap(bitmap);
                                imageView.setScaleLevels(1, maxScale / 2, maxScale);
                                largeImageView.setVisibility(View.GONE);
                                imageView.setVisibility(View.VISIBLE);
                            }
                            loadingView.stop();
                            loadingView.setVisibility(View.GONE);
                        }
                    });
            // Stored so destroyItem can cancel delivery if the page is removed before the download
            // ends.
            subscriptions.put(view, subscription);

        }
        // The inflated page is itself the returned object, which is what the identity check in
        // isViewFromObject(View, Object) compares against.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the entry also keeps the map from holding views of pages that are gone; a
        // local-image page returns null here.
        rx.Subscription subscription = subscriptions.remove(object);
        if (subscription != null) {
            subscription.unsubscribe();
        }
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        // Follows the list set by setImages; instantiateItem indexes that same list.
        return ListUtils.size(images);
    }

    public void setImages(List<UploadImage> images) {
        // The list is kept by reference, so changing it outside this adapter changes what the
        // pages show.
        this.images = images;
        notifyDataSetChanged();
    }
}
