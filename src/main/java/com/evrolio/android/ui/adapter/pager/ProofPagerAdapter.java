/*
 * Shows refund proofs in a ViewPager. Each page has an optional caption and an image fetched from
 * the proof's URL plus a fullscreen size suffix. The image is loaded by a blocking Picasso get
 * inside an Rx Observable and delivered through IoMainTransformer to a subscriber that picks the
 * view. Bitmaps taller than EvroLio.largeImageThreshold are re-encoded to JPEG for a
 * LargeImageView; others go to a PhotoView fitted to screen width. Pages are inflated fresh every
 * time.
 */
package com.evrolio.android.ui.adapter.pager;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.github.chrisbanes.photoview.PhotoView;
import com.shizhefei.view.largeimage.LargeImageView;
import com.evrolio.android.R;
import com.evrolio.android.application.EvroLio;
import com.evrolio.android.network.image.BytesDecoderFactory;
import com.evrolio.android.network.result.Proof;
import com.evrolio.android.network.subscriber.BaseSubscriber;
import com.evrolio.android.oss.OssImageUrls;
import com.evrolio.android.util.ImageUtil;
import com.evrolio.android.util.IoMainTransformer;
import com.evrolio.android.util.StringUtils2;

import java.io.IOException;
import java.util.List;

public class ProofPagerAdapter extends PagerAdapter {
    private List<Proof> proofs;

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        final View view = LayoutInflater.from(container.getContext())
                .inflate(R.layout.proof_view_pager_adapter_item, container, false);
        container.addView(view);
        // Expects setProofs to have supplied a list covering this position; getCount is 0 while
        // the list is null.
        Proof proof = proofs.get(position);

        TextView proofText = (TextView) view.findViewById(R.id.proof_text);
        if (!StringUtils2.isEmpty(proof.getText())) {
            proofText.setVisibility(View.VISIBLE);
            // Runs of CR and LF collapse into one space after the fixed label, so "a\r\n\nb"
            // becomes "a b".
            proofText.setText("凭证说明：" + new String(proof.getText()).replaceAll("[\r\n]+", " "));
        } else {
            proofText.setVisibility(View.GONE);
        }

        final PhotoView photoView = (PhotoView) view.findViewById(R.id.photo_view);
        final LargeImageView largeImageView = (LargeImageView) view.findViewById(R.id.large_image);

        final String imageUrl = proof.getImage() + OssImageUrls.refundProofFullscreenImage();
        photoView.setImageResource(R.drawable.big_default_image);
        //加载图片
        rx.Observable.create(new rx.Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(rx.Subscriber<? super Bitmap> subscriber) {
                Bitmap temp = null;
                try {
                    // RGB_565 uses 2 bytes per pixel instead of the default 4, which halves the
                    // bitmap's memory on low-memory devices.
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
                // On an IOException temp is still null and null is emitted. The subscriber then
                // skips it and the placeholder stays.
                subscriber.onNext(temp);
            }
        }).compose(new IoMainTransformer()).subscribe(new BaseSubscriber(){
            @Override
            public void onNext(Object o) {
                Bitmap bitmap = (Bitmap)o;
                showBitmap(bitmap);
            }

            public void showBitmap(Bitmap bitmap) {
                super.onNext(bitmap);
                if (bitmap != null) {
                    // LargeImageView decodes from the JPEG bytes, using the bitmap's width and
                    // height.
                    if (bitmap.getHeight() > EvroLio.largeImageThreshold) {
                        photoView.setVisibility(View.GONE);
                        largeImageView.setVisibility(View.VISIBLE);
                        BytesDecoderFactory se = new BytesDecoderFactory(ImageUtil.toJpegBytes(bitmap), bitmap.getWidth(), bitmap.getHeight());
                        largeImageView.setImage(se);
                    } else {
                        largeImageView.setVisibility(View.GONE);
                        photoView.setVisibility(View.VISIBLE);

                        // Fits the image to screen width and centres it vertically when it is
                        // shorter than the view. For example, screen width 1080 and a 540x400
                        // bitmap give scale 2 and a scaled height of 800; in a 1600-pixel view the
                        // shift is (1600 - 800) / 2 = 400. A view not yet laid out has height 0,
                        // so no shift is applied.
                        float scale = (StringUtils2.getScreenWidth() * 1f) / bitmap.getWidth();
                        Matrix m = new Matrix();
                        m.setScale(scale, scale);
                        if (bitmap.getHeight() * scale < photoView.getHeight()) {
                            m.postTranslate(0, (photoView.getHeight() - bitmap.getHeight() * scale) / 2f);
                        }
                        photoView.setBaseMatrix(m);

                        // Zoom reaches at least 3x, or enough to fill the screen height. A scaled
                        // height of 800 on a 1920-pixel screen gives 2.4, raised to 3, so the
                        // levels are 1, 1.5 and 3.
                        float maxScale = Math.max(StringUtils2.getScreenHeight() / (bitmap.getHeight() * scale), 3.0f);

                        photoView.setImageBitmap(bitmap);


                        photoView.setScaleLevels(1,maxScale / 2, maxScale);
                    }
                }
            }
        });


        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    public void setProofs(List<Proof> proofs) {
        this.proofs = proofs;
        notifyDataSetChanged();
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
