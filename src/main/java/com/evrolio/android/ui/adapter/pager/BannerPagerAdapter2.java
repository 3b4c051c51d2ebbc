/*
 * Builds the pages of a banner. When a cover URL is set, page 0 shows that cover and opens the
 * video player on tap, and each later page shows one entry of imageUrls, so the image index is the
 * page minus one. Image pages load their bitmap through Picasso inside a background Observable.
 * Detached page views are kept for reuse per position, and loaded bitmaps are held weakly per
 * position. Tapping an image page opens StringImageDialog on the whole list at that image. Call
 * setVideo before setImageUrls, since only the latter notifies the pager.
 */
package com.evrolio.android.ui.adapter.pager;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.evrolio.android.R;
import com.evrolio.android.application.EvroLio;
import com.evrolio.android.network.subscriber.SimpleSubscriber;
import com.evrolio.android.oss.OssImageUrls;
import com.evrolio.android.ui.activity.ServiceDetailActivity;
import com.evrolio.android.ui.activity.ServiceVideoPlayActivity;
import com.evrolio.android.ui.dialog.StringImageDialog;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.IoMainTransformer;
import com.evrolio.android.util.StringUtils2;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BannerPagerAdapter2 extends PagerAdapter {

    /**
     * Image URLs shown after the optional video page; read by getCount, the loader and the click
     * dialog.
     */
    private ArrayList<String> imageUrls;
    /**
     * Detached page views keyed by page position: destroyItem fills it and instantiateItem takes
     * an entry out again when it attaches the view, so an attached view is not left in here.
     */
    private SparseArray<View> viewCache = new SparseArray<>();
    private String thumbUrl;//封面
    private String videoUrl;//视频
    /**
     * Loaded banner bitmaps per page, held weakly so the garbage collector can reclaim them; a
     * cleared reference is dropped on the next lookup.
     */
    private SparseArray<WeakReference<Bitmap>> bitmapCache = new SparseArray<>();


    public BannerPagerAdapter2() {

    }

    /**
     * The video page exists only when a cover URL is set; a videoUrl on its own does not add it.
     */
    private boolean hasVideo() {
        return !StringUtils2.isEmpty(thumbUrl);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        View view = null;
        // Page 0 is the video cover only when hasVideo; otherwise page 0 is the first image.
        if (position == 0 && hasVideo()) {
            //初始化视频
            view = LayoutInflater.from(container.getContext()).inflate(R.layout.service_detail_top_video, container, false);
            ImageView videoThumb = (ImageView) view.findViewById(R.id.video_thumb);
            Picasso.with(container.getContext()).load(thumbUrl).into(videoThumb);
            container.addView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ServiceVideoPlayActivity.start(view.getContext(), videoUrl, false);
                }
            });
        }
        else {
            // A reused view keeps the image it had when destroyItem stored it, so no new load
            // starts for it.
            view = viewCache.get(position);
            if (view == null) {
                view = LayoutInflater.from(container.getContext()).inflate(R.layout.home_banner_item, container, false);
                final ImageView bannerImage = (ImageView) view.findViewById(R.id.banner_image);
                // Lookup order for a fresh view: a still-live weak bitmap for this position first,
                // otherwise the placeholder plus a background load.
                if (bitmapCache.get(position) != null) {
                    WeakReference<Bitmap> cache = bitmapCache.get(position);
                    if (cache.get() != null) {
                        bannerImage.setImageBitmap(cache.get());
                    }
                    else {
                        // Dropping the cleared entry lets the next fresh inflation for this page
                        // reach the load branch.
                        bitmapCache.remove(position);
                    }
                }
                else {
                    bannerImage.setImageResource(R.drawable.big_default_image);
                    // Picasso's get() blocks and must not run on the main thread, so the request
                    // runs inside this Observable; on IOException nothing is emitted and the
                    // placeholder stays.
                    rx.Observable.create(new rx.Observable.OnSubscribe<Bitmap>() {
                        @Override
                        public void call(rx.Subscriber<? super Bitmap> subscriber) {
                            ServiceDetailActivity serviceDetailActivity = (ServiceDetailActivity) UiUtils.findActivity(container);
                            try {
                                // With a video page, positions are shifted by one: with a cover
                                // and three URLs getCount is 4, and page 2 loads imageUrls.get(1).
                                int pos = position;
                                if (hasVideo()) {
                                    pos = pos - 1;
                                }
                                // The OSS suffix selects the banner rendition, both memory
                                // policies bypass Picasso's memory cache for reading and writing,
                                // and the bitmap is center-cropped to screen width by banner
                                // height.
                                RequestCreator requestCreator = Picasso.with(container.getContext()).load(imageUrls.get(pos) + OssImageUrls.serviceDetailTopImage())
                                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                        .centerCrop()
                                        .resize(StringUtils2.getScreenWidth(), StringUtils2.getBannerHeight());
                                        // The activity's tag groups this request with that
                                        // activity's other Picasso requests; when no activity is
                                        // found the request stays untagged.
                                        if (serviceDetailActivity != null) {
                                            requestCreator.tag(serviceDetailActivity.getPicassoTag());
                                        }
                                        // RGB_565 stores two bytes per pixel instead of four,
                                        // halving the bitmap's memory when memory is low.
                                        if (EvroLio.isLowMemory()) {
                                            requestCreator.config(Bitmap.Config.RGB_565);
                                        }
                                subscriber.onNext(requestCreator.get());

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }).compose(new IoMainTransformer()).subscribe(new SimpleSubscriber() {
                        @Override
                        public void onNext(Object bitmap) {
                            showBitmap((Bitmap)bitmap);
                        }

                        // Puts the bitmap on this page's image view and records it weakly under
                        // the same page position.
                        public void showBitmap(Bitmap bitmap) {
                            bannerImage.setImageBitmap(bitmap);
                            bitmapCache.put(position, new WeakReference<>(bitmap));
                        }

                    });
                }
                viewCache.put(position, view);
            }
            // Set on every call, for fresh and reused views alike, so the listener always captures
            // the current position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    StringImageDialog dialog = new StringImageDialog(v.getContext());
                    dialog.setItems(imageUrls);
                    // Same shift as in the loader: the dialog takes the image index, not the page
                    // index.
                    int pos = position;
                    if (hasVideo()) {
                        pos = pos - 1;
                    }
                    dialog.setCurrentIndex(pos);
                    dialog.show();
                    //防止多次点击
                    v.setClickable(false);
                    // Re-enables the page 1000 ms later through the view's own message queue.
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            v.setClickable(true);
                        }
                    }, 1000);
                }
            });
            // The view is about to be attached, so it leaves the reuse cache until destroyItem
            // puts it back.
            viewCache.remove(position);
            container.addView(view);
        }
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        // One page for the cover when thumbUrl is set, plus one per URL; a null or empty list
        // gives only the cover page, or zero.
        int size = 0;
        if (!StringUtils2.isEmpty(thumbUrl)) {
            size++;
        }
        return ListUtils.isEmpty(imageUrls) ? size : size + imageUrls.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        // Keeps the detached view for reuse at the same position instead of inflating it again
        // later.
        viewCache.put(position, (View)view);
        container.removeView((View) view);
    }

    /**
     * Does not call notifyDataSetChanged, so a pager that is already showing pages sees the video
     * page only at the next notification, such as from setImageUrls.
     */
    public void setVideo(String thumbUrl, String videoUrl) {
        this.thumbUrl = thumbUrl;
        this.videoUrl = videoUrl;
    }

    public void setImageUrls(ArrayList<String> imageUrls) {
        this.imageUrls = imageUrls;
        notifyDataSetChanged();
    }
}
