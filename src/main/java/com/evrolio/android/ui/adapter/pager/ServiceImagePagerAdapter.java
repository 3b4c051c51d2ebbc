/*
 * Shows service detail images in a ViewPager, one page per Proof, with a loading indicator while
 * each image downloads. Each image comes from a blocking Picasso get inside an Rx Observable,
 * delivered through IoMainTransformer. Bitmaps taller than EvroLio.largeImageThreshold are shown
 * in a LargeImageView from JPEG bytes, and others in a PhotoView fitted to screen width. Taps on
 * the page, the photo or the large image all go to one ImageTapListener, which may be left unset.
 */
package com.evrolio.android.ui.adapter.pager;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.OnViewTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.shizhefei.view.largeimage.LargeImageView;
import com.evrolio.android.R;
import com.evrolio.android.application.EvroLio;
import com.evrolio.android.network.image.BytesDecoderFactory;
import com.evrolio.android.network.result.Proof;
import com.evrolio.android.network.subscriber.BaseSubscriber;
import com.evrolio.android.oss.OssImageUrls;
import com.evrolio.android.ui.widget.LoadingProgressView;
import com.evrolio.android.util.ImageUtil;
import com.evrolio.android.util.IoMainTransformer;
import com.evrolio.android.util.StringUtils2;

import java.io.IOException;
import java.util.List;

public class ServiceImagePagerAdapter extends PagerAdapter {
    private List<Proof> proofs;
    private Object host;
    private ImageTapListener tapListener;

    public ServiceImagePagerAdapter(Object host) {
        this.host = host;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        View view = null;

        if (view == null) {
            view = LayoutInflater.from(container.getContext()).inflate(R.layout.service_detail_big_image, container, false);
        }
        final PhotoView photoView = (PhotoView) view.findViewById(R.id.banner_image);
        final LargeImageView largeImageView = (LargeImageView) view.findViewById(R.id.large_image);
        // The indicator runs from here until the subscriber receives either a bitmap or null; both
        // paths stop it and hide it.
        final LoadingProgressView loadingView = (LoadingProgressView) view.findViewById(R.id.loading_view);
        // Expects setProofs to have supplied a list covering this position. The URL is the proof's
        // image plus a size suffix for this screen.
        final String imageUrl = proofs.get(position).getImage() + OssImageUrls.serviceDetailDetailImage();
        photoView.setImageResource(R.drawable.big_default_image);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.start();

        //加载图片
        rx.Observable.create(new rx.Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(rx.Subscriber<? super Bitmap> subscriber) {
                Bitmap temp = null;
                try {
                    // RGB_565 takes 2 bytes per pixel instead of the default 4, halving memory
                    // when the device reports low memory.
                    if (EvroLio.isLowMemory()) {
                        temp = Picasso.with(container.getContext())
                                .load(imageUrl)
                                .config(Bitmap.Config.RGB_565)
                                .get();
                    } else {
                        temp = Picasso.with(container.getContext()).load(imageUrl)
                                .get();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A failed load still emits null, which the subscriber treats as nothing to show.
                subscriber.onNext(temp);
            }
        }).compose(new IoMainTransformer()).subscribe(new BaseSubscriber() {

            @Override
            public void onNext(Object o) {
                Bitmap bitmap = (Bitmap) o;
                showBitmap(bitmap);
            }

            public void showBitmap(Bitmap bitmap) {
                super.onNext(bitmap);
                // Null means the download failed. The placeholder set above remains, and only the
                // indicator is removed.
                if (bitmap == null) {
                    loadingView.stop();
                    loadingView.setVisibility(View.GONE);
                    return;
                }
                if (bitmap.getHeight() > EvroLio.largeImageThreshold) {
                    photoView.setVisibility(View.GONE);
                    largeImageView.setVisibility(View.VISIBLE);
                    // LargeImageView decodes from the JPEG bytes using the bitmap's width and
                    // height. It then gets the same tap forwarding as the other views.
                    BytesDecoderFactory se = new BytesDecoderFactory(ImageUtil.toJpegBytes(bitmap), bitmap.getWidth(), bitmap.getHeight());
                    largeImageView.setImage(se);
                    largeImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (tapListener != null) {
                                tapListener.onImageTap();
                            }
                        }
                    });
                } else {
                    largeImageView.setVisibility(View.GONE);
                    photoView.setVisibility(View.VISIBLE);

                    // Fits the image to screen width and centres it vertically when it is shorter
                    // than the view. For example, screen width 1080 and a 540x400 bitmap give
                    // scale 2 and a scaled height of 800, so a 1600-pixel view shifts it down by
                    // 400. A view not yet laid out has height 0 and gets no shift.
                    float scale = (StringUtils2.getScreenWidth() * 1f) / bitmap.getWidth();
                    Matrix m = new Matrix();
                    m.setScale(scale, scale);
                    if (bitmap.getHeight() * scale < photoView.getHeight()) {
                        m.postTranslate(0, (photoView.getHeight() - bitmap.getHeight() * scale) / 2f);
                    }
                    photoView.setBaseMatrix(m);

                    // Zoom reaches at least 3x, or enough to fill the screen height. A scaled
                    // height of 800 on a 1920-pixel screen gives 2.4, raised to 3, so the levels
                    // are 1, 1.5 and 3.
                    float maxScale = Math.max(StringUtils2.getScreenHeight() / (bitmap.getHeight() * scale), 3.0f);

                    photoView.setImageBitmap(bitmap);


                    photoView.setScaleLevels(1, maxScale / 2, maxScale);
                }
                // Reached only for a non-null bitmap, after either view has been filled.
                loadingView.stop();
                loadingView.setVisibility(View.GONE);
            }
        });
        // PhotoView reports taps on the drawn image and taps on the view separately, and both
        // forward to the same listener.
        photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView imageView, float v, float v2) {
                if (tapListener != null) {
                    tapListener.onImageTap();
                }
            }
        });

        photoView.setOnViewTapListener(new OnViewTapListener() {
            @Override
            public void onViewTap(View view, float v, float v2) {
                if (tapListener != null) {
                    tapListener.onImageTap();
                }
            }
        });

        // The page root forwards clicks too, covering taps that land outside the image views.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tapListener != null) {
                    tapListener.onImageTap();
                }
            }
        });

        // Set before loading, so the large image answers taps even before content arrives;
        // showBitmap later sets an equivalent listener.
        largeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tapListener != null) {
                    tapListener.onImageTap();
                }
            }
        });

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * The listener field is read at tap time, so a listener set after pages already exist still
     * takes effect.
     */
    public void setOnImageTapListener(ImageTapListener listener) {
        this.tapListener = listener;
    }

    public void setProofs(List<Proof> proofs) {
        this.proofs = proofs;
        notifyDataSetChanged();
    }

    public interface ImageTapListener {
        void onImageTap();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public int getCount() {
        return proofs == null ? 0 : proofs.size();
    }
}
