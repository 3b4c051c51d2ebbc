/*
 * Shows a private verification image. bind resets the view to a placeholder, then signs the stored
 * URL plus a skill-proof suffix through OssManager on an io thread and loads the signed URL with
 * Picasso on the main thread. Because signing is asynchronous and holders are recycled, the holder
 * remembers the last bound VerifyImage and drops any result for an older one. A tap opens the
 * adapter's preview for the image.
 */
package com.evrolio.android.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.evrolio.android.R;
import com.evrolio.android.network.result.VerifyImage;
import com.evrolio.android.network.subscriber.SimpleSubscriber;
import com.evrolio.android.oss.OssImageUrls;
import com.evrolio.android.oss.OssManager;
import com.evrolio.android.ui.adapter2.SkillImageAdapter;

import rx.Observable;
import rx.Subscriber;

public class VerifyImageViewHolder extends RecyclerView.ViewHolder {

    private ImageView image;
    private int position;
    private VerifyImage boundImage;

    public VerifyImageViewHolder(View itemView) {
        super(itemView);
        bindViews();
    }

    private void bindViews() {
        image = (ImageView) itemView.findViewById(R.id.skill_image);
    }

    public void bind(final VerifyImage verifyImage, int position, final SkillImageAdapter adapter) {
        this.position = position;
        this.boundImage = verifyImage;

        // Clears the old picture at once so a recycled row never shows the previous item while
        // signing runs.
        image.setImageResource(R.drawable.small_default_image);
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                subscriber.onNext(OssManager.getInstance().presignPrivateUrl(
                        verifyImage.getUrl() + OssImageUrls.skillProveImage()
                ));
                subscriber.onCompleted();
            }
        }).subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<String>() {
                    @Override
                    public void onNext(String url) {
                        // Identity check: if bind ran again with another image before this
                        // signature arrived, the stale URL is ignored.
                        if (boundImage != verifyImage) {
                            return;
                        }
                        Picasso.with(image.getContext())
                                .load(url)
                                .placeholder(R.drawable.small_default_image)
                                .into(image);
                    }
                });

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.openPreview(verifyImage, v.getContext());
            }
        });


    }

}
