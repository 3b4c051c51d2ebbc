/*
 * Loads one service-detail image through a blocking Picasso request wrapped in an Rx observable,
 * and shows it at screen width in a list row. A tall image is cut into strips no taller than
 * EvroLio.largeImageThreshold. bindImage is the entry point: it resets the row to a placeholder
 * and cancels the previous load. When the bitmap arrives, it either sets the whole bitmap or
 * splits it across imageView and a reusable set of extra views. Each image's display size is
 * cached in the caller's map under the load key, so a rebind reuses it. Every filled view gets a
 * tap listener from bindImagePreview that opens a zoomable full-screen dialog of that view's
 * bitmap.
 */
package com.evrolio.android.ui.banner;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Picasso;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.OnViewTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.evrolio.android.R;
import com.evrolio.android.application.EvroLio;
import com.evrolio.android.network.subscriber.BaseSubscriber;
import com.evrolio.android.oss.OssImageUrls;
import com.evrolio.android.ui.activity.ServiceDetailActivity;
import com.evrolio.android.ui.listener.EmptyClickListener;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.ClickThrottle;
import com.evrolio.android.util.IoMainTransformer;
import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;

import java.io.IOException;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

/**
 * Holder for one detail image. An image taller than EvroLio.largeImageThreshold pixels is shown as
 * a stack of strips in imageContainer: imageView holds the first strip and extraImageViews the
 * rest. The extra views are created once and kept across binds, then reused or hidden.
 */
public class ServiceImageHolder extends RecyclerView.ViewHolder {

    private ImageView imageView;

    /**
     * Assigned only when no array exists yet or a longer one is needed, so the array never
     * shrinks. Views beyond the current need stay in imageContainer, hidden, for later reuse.
     */
    private ImageView[] extraImageViews = null;

    private LinearLayout imageContainer;

    /**
     * Subscription of the latest load. bindImage cancels it before starting the next one, so a
     * slow earlier result is not drawn into a rebound row.
     */
    private Subscription imageSubscription;

    public ServiceImageHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    /**
     * The max height is lifted and the max width capped at the screen width. With adjustViewBounds
     * set, the view then keeps the drawable's aspect ratio within those bounds.
     */
    private void initViews(View itemView) {
        imageContainer = (LinearLayout) itemView.findViewById(R.id.image_container);
        imageView = (ImageView) itemView.findViewById(R.id.image_view);
        imageView.setMaxHeight(Integer.MAX_VALUE);
        imageView.setMaxWidth(StringUtils2.getScreenWidth());
        imageView.setAdjustViewBounds(true);
    }

    /**
     * Builds a full-screen dialog that shows bitmap in a PhotoView, fitted to the screen width by
     * the base matrix. Example with a 1080 x 1920 screen and a 540 x 500 strip: scale is 2.0, so
     * the fitted height is 1000.
     */
    private Dialog createPreviewDialog(Context context, Bitmap bitmap){
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.dialog_view_service_detail_image);
        UiUtils.setFullScreenDialog(dialog);
        PhotoView photoView = (PhotoView) dialog.findViewById(R.id.image_view);
        Logger.debug("click_crash", "before create bitmap");
        Bitmap copyBitmap = Bitmap.createBitmap(bitmap);
        Logger.debug("click_crash", "after create bitmap");
        float scale = StringUtils2.getScreenWidth()*1.0f/copyBitmap.getWidth();
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // maxScale is the zoom at which the fitted bitmap fills the screen height, raised to at
        // least 3. In the example, 1920 / 1000 = 1.92 becomes 3, so the levels are 1, 1.5 and 3.
        float maxScale = Math.max(StringUtils2.getScreenHeight()*1.0f/(copyBitmap.getHeight()*scale), 3.0f);
        photoView.setBaseMatrix(matrix);
        photoView.setImageBitmap(copyBitmap);
        photoView.setScaleLevels(1.0f, maxScale/2.0f, maxScale);
        // A tap on the photo or elsewhere on the view dismisses the dialog, but only when
        // ClickThrottle.isClickAllowed() permits it.
        photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
                if (ClickThrottle.isClickAllowed()) {
                    dialog.dismiss();
                }
            }
        });
        photoView.setOnViewTapListener(new OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                if (ClickThrottle.isClickAllowed()) {
                    dialog.dismiss();
                }
            }
        });
        return dialog;
    }

    /**
     * Gives view a click listener that opens the preview dialog for whatever bitmap the view shows
     * at click time, so each strip previews only itself. The listener is attached in a posted
     * Runnable, so it takes effect on a later pass of the view's message queue, after the current
     * call returns. A click does nothing when the view has no drawable, a drawable that is not a
     * BitmapDrawable, or a null bitmap.
     */
    public void bindImagePreview(final ImageView view){
        view.post(new Runnable() {
            @Override
            public void run() {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.debug("click_crash", "start");
                        if(view.getDrawable() != null){
                            if(view.getDrawable() instanceof BitmapDrawable){
                                Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
                                Logger.debug("click_crash", "getBitmap");
                                if(bitmap != null){
                                    createPreviewDialog(v.getContext(), bitmap).show();
                                    Logger.debug("click_crash", "end");
                                }
                            }
                        }
                    }
                });
            }
        });

    }

    /**
     * Starts loading url for this row and shows a placeholder until the result arrives. points
     * maps load keys to display sizes (x is the width, y the height) and is both read and written
     * here. context is used to create strip views. Call this on the main thread, since it changes
     * views directly.
     */
    public void bindImage(String url, final Map<String, Point> points, final Context context) {

        // The suffix from OssImageUrls is appended, and the joined string serves both as the
        // Picasso load address and as the key in points.
        final String key = url + OssImageUrls.serviceDetailDetailImage();
        final Point point = points.get(key);
        // Resets the first view to screen width and wrap-content height, undoing the fixed
        // threshold height that a previous tall image leaves on it.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = StringUtils2.getScreenWidth();
        imageView.setLayoutParams(params);
        imageView.setImageResource(R.drawable.big_default_image);
        // When a ServiceDetailActivity is found for the view, the request carries that activity's
        // Picasso tag; otherwise it stays untagged.
        ServiceDetailActivity activity = (ServiceDetailActivity) UiUtils.findActivity(imageView);
        //网络请求返回的bitmap
        final RequestCreator request = Picasso.with(imageView.getContext())
                .load(key);
        if (activity != null)
            request.tag(activity.getPicassoTag());
        // RGB_565 decodes at two bytes per pixel with no alpha, half the memory of ARGB_8888.
        request.config(Bitmap.Config.RGB_565);
        // Replaces any preview listener from an earlier bind while the placeholder is shown.
        imageView.setOnClickListener(new EmptyClickListener());
        // Strips from an earlier, taller image are hidden until the new result decides how many
        // are needed.
        if(extraImageViews != null && extraImageViews.length > 0){
            for(ImageView iv : extraImageViews){
                iv.setVisibility(View.GONE);
            }
        }
        // Cancels the earlier load so its result cannot be drawn after this row has been rebound.
        if (imageSubscription != null) {
            imageSubscription.unsubscribe();
        }
        imageSubscription = Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(Subscriber<? super Bitmap> subscriber) {
                // get() is Picasso's blocking load. On an IOException the trace is printed and
                // null is emitted, and onNext then leaves the placeholder showing.
                Bitmap bitmap = null;
                try {
                    bitmap = request.get();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                subscriber.onNext(bitmap);
            }
        }).compose(new IoMainTransformer()).subscribe(new BaseSubscriber<Bitmap>() {
            @Override
            public void onNext(Bitmap bitmap) {
                super.onNext(bitmap);
                if (bitmap != null) {
                    // Without a cached size, the display size is derived from the bitmap at screen
                    // width and stored in points for later binds. Example: a screen width of 1080
                    // and a 540 x 2000 bitmap give y = 2000 * 1080 / 540 = 4000.
                    Point point1 = point;
                    if(point1 == null){
                        point1 = new Point();
                        point1.x = StringUtils2.getScreenWidth();
                        point1.y = bitmap.getHeight()*StringUtils2.getScreenWidth()/bitmap.getWidth();
                        points.put(key, point1);
                    }
                    // scale converts source pixels to display pixels; in the example above it is
                    // 1080 / 540 = 2.0.
                    float scale = point1.x*1.0f/bitmap.getWidth();
                    // The display height fits in one view, so no strips are needed. A source taller
                    // than that is scaled to the display size first.
                    if(point1.y <= EvroLio.largeImageThreshold) {
                        imageView.setImageBitmap(bitmap.getHeight() <= EvroLio.largeImageThreshold ? bitmap : Bitmap.createScaledBitmap(bitmap, point1.x, point1.y, true));
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                        params.width = point1.x;
                        params.height = point1.y;
                        imageView.setLayoutParams(params);
                        if(extraImageViews != null){
                            for(ImageView iv : extraImageViews){
                                iv.setVisibility(View.GONE);
                            }
                        }
                        bindImagePreview(imageView);
                    }else {
                        // Tall image: the first view is exactly largeImageThreshold (H) high and the
                        // strips follow below it. Example: with y = 2.5H, extraViewNum is 2. That
                        // gives the first view (H), strip 0 (H) and a last strip of y - 2H = 0.5H,
                        // for 2.5H in total.
                        imageView.setLayoutParams(new LinearLayout.LayoutParams(point1.x, EvroLio.largeImageThreshold));
                        int extraHeight = point1.y;
                        // Subtracting 1 before dividing keeps an exact multiple from producing an
                        // empty last strip. With y = 2H, extraViewNum is 1 and that one strip is H
                        // high. In this branch y is greater than H, so extraViewNum is at least 1.
                        int extraViewNum = (extraHeight - 1) / EvroLio.largeImageThreshold;
                        // First tall image for this holder: all strip views are created, appended
                        // to imageContainer and kept in extraImageViews.
                        if (extraImageViews == null) {
                            ImageView[] extraViews = new ImageView[extraViewNum];
                            for (int i = 0; i < extraViews.length; i++) {
                                ImageView imageView = new ImageView(context);
                                LinearLayout.LayoutParams params;
                                // Only the last strip takes the remainder height at display width;
                                // the others are a full threshold high at screen width.
                                if (i == (extraViews.length - 1)) {
                                    params = new LinearLayout.LayoutParams(point1.x, extraHeight - extraViewNum * EvroLio.largeImageThreshold);
                                } else {
                                    params = new LinearLayout.LayoutParams(StringUtils2.getScreenWidth(), EvroLio.largeImageThreshold);
                                }
                                imageContainer.addView(imageView, params);
                                extraViews[i] = imageView;
                            }
                            Bitmap drawBitmap;
                            // The top crop covers H / scale source rows plus one, and the extra
                            // row makes up for the truncating int cast. At a scale of 1 or more,
                            // the crop is cut unscaled and the view scales it up. Below 1, the
                            // matrix shrinks it to display size as it is cut.
                            if(scale >= 1.0f){
                                drawBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), (int)(EvroLio.largeImageThreshold/scale) + 1);
                            }else{
                                Matrix matrix = new Matrix();
                                matrix.setScale(scale, scale);
                                drawBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), (int)(EvroLio.largeImageThreshold/scale) + 1, matrix, false);
                            }
                            imageView.setImageBitmap(drawBitmap);
                            bindImagePreview(imageView);
                            // Strip i starts one source row before (i + 1) * H / scale, so it
                            // overlaps the piece above by a row. Example with H = 1000, y = 2500
                            // and scale 2 on a 540 x 1250 bitmap: the top crop is rows 0-500 and
                            // strip 0 is rows 499-999. The last strip starts at row 999 and takes
                            // (2500 - 2000) / 2 = 250 rows, ending at row 1248.
                            for (int i = 0; i < extraViews.length; i++) {
                                Bitmap extraBitmap;
                                ImageView iv = extraViews[i];
                                iv.setVisibility(View.VISIBLE);
                                if (i == (extraViews.length - 1)) {
                                    if(scale >= 1.0f) {
                                        extraBitmap = Bitmap.createBitmap(bitmap, 0, (int) (((i + 1) * (EvroLio.largeImageThreshold)) / scale) - 1, bitmap.getWidth(), (int) ((point1.y - ((i + 1) * (EvroLio.largeImageThreshold))) / scale));
                                    }else{
                                        Matrix matrix = new Matrix();
                                        matrix.setScale(scale, scale);
                                        extraBitmap = Bitmap.createBitmap(bitmap, 0, (int) (((i + 1) * (EvroLio.largeImageThreshold)) / scale) - 1, bitmap.getWidth(), (int) ((point1.y - ((i + 1) * (EvroLio.largeImageThreshold))) / scale), matrix, false);
                                    }
                                    iv.setImageBitmap(extraBitmap);
                                    bindImagePreview(iv);
                                } else {
                                    if (scale >= 1.0f) {
                                        extraBitmap = Bitmap.createBitmap(bitmap, 0, (int) (((i + 1) * (EvroLio.largeImageThreshold)) / scale) - 1, bitmap.getWidth(), (int) (EvroLio.largeImageThreshold / scale) + 1);
                                    }else{
                                        Matrix matrix = new Matrix();
                                        matrix.setScale(scale, scale);
                                        extraBitmap = Bitmap.createBitmap(bitmap, 0, (int) (((i + 1) * (EvroLio.largeImageThreshold)) / scale) - 1, bitmap.getWidth(), (int) (EvroLio.largeImageThreshold / scale) + 1, matrix, false);
                                    }
                                    iv.setImageBitmap(extraBitmap);
                                    bindImagePreview(iv);
                                }
                            }
                            // The downloaded bitmap is recycled once every crop has been cut from
                            // it and must not be used afterwards. The short-image branch does not
                            // recycle it, because there it may be shown directly.
                            bitmap.recycle();
                            // Kept so that later binds reuse these views instead of adding new
                            // ones.
                            extraImageViews = extraViews;
                        } else if (extraImageViews.length < extraViewNum) {
                            ImageView[] extraViews = new ImageView[extraViewNum];
                            System.arraycopy(extraImageViews, 0, extraViews, 0, extraImageViews.length);
                            // The old last view was sized as a remainder strip. It is now a middle
                            // strip, so it gets a full H height and screen width.
                            LinearLayout.LayoutParams lastParams = (LinearLayout.LayoutParams) extraImageViews[extraImageViews.length - 1].getLayoutParams();
                            lastParams.height = EvroLio.largeImageThreshold;
                            lastParams.width = StringUtils2.getScreenWidth();
                            extraImageViews[extraImageViews.length - 1].setLayoutParams(lastParams);
                            for (int i = extraImageViews.length; i < extraViews.length; i++) {
                                ImageView iv = new ImageView(context);
                                LinearLayout.LayoutParams params;
                                if (i == (extraViews.length - 1)) {
                                    params = new LinearLayout.LayoutParams(point1.x, point1.y - extraViewNum * EvroLio.largeImageThreshold);
                                } else {
                                    params = new LinearLayout.LayoutParams(StringUtils2.getScreenWidth(), EvroLio.largeImageThreshold);
                                }
                                imageContainer.addView(iv, params);
                                extraViews[i] = iv;
                            }
                            Bitmap drawBitmap;
                            if(scale >= 1.0f){
                                drawBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), (int)(EvroLio.largeImageThreshold/scale) + 1);
                            }else{
                                Matrix matrix = new Matrix();
                                matrix.setScale(scale, scale);
                                drawBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), (int)(EvroLio.largeImageThreshold/scale) + 1, matrix, false);
                            }
                            imageView.setImageBitmap(drawBitmap);
                            bindImagePreview(imageView);
                            for (int i = 0; i < extraViews.length; i++) {
                                Bitmap extraBitmap;
                                ImageView iv = extraViews[i];
                                // Reused views may have been hidden at the start of bindImage or
                                // by a shorter image, so each one is shown again here.
                                iv.setVisibility(View.VISIBLE);
                                if (i == (extraViews.length - 1)) {
                                    if(scale >= 1.0f) {
                                        extraBitmap = Bitmap.createBitmap(bitmap, 0, (int) (((i + 1) * (EvroLio.largeImageThreshold)) / scale) - 1, bitmap.getWidth(), (int) ((point1.y - ((i + 1) * (EvroLio.largeImageThreshold))) / scale));
                                    }else{
                                        Matrix matrix = new Matrix();
                                        matrix.setScale(scale, scale);
                                        extraBitmap = Bitmap.createBitmap(bitmap, 0, (int) (((i + 1) * (EvroLio.largeImageThreshold)) / scale) - 1, bitmap.getWidth(), (int) ((point1.y - ((i + 1) * (EvroLio.largeImageThreshold))) / scale), matrix, false);
                                    }
                                    iv.setImageBitmap(extraBitmap);
                                    bindImagePreview(iv);
                                } else {
                                    if (scale >= 1.0f) {
                                        extraBitmap = Bitmap.createBitmap(bitmap, 0, (int) (((i + 1) * (EvroLio.largeImageThreshold)) / scale) - 1, bitmap.getWidth(), (int) (EvroLio.largeImageThreshold / scale) + 1);
                                    }else{
                                        Matrix matrix = new Matrix();
                                        matrix.setScale(scale, scale);
                                        extraBitmap = Bitmap.createBitmap(bitmap, 0, (int) (((i + 1) * (EvroLio.largeImageThreshold)) / scale) - 1, bitmap.getWidth(), (int) (EvroLio.largeImageThreshold / scale) + 1, matrix, false);
                                    }
                                    iv.setImageBitmap(extraBitmap);
                                    bindImagePreview(iv);
                                }
                            }
                            bitmap.recycle();
                            extraImageViews = extraViews;
                        } else {
                            Bitmap drawBitmap;
                            if(scale >= 1.0f){
                                drawBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), (int)(EvroLio.largeImageThreshold/scale) + 1);
                            }else{
                                Matrix matrix = new Matrix();
                                matrix.setScale(scale, scale);
                                drawBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), (int)(EvroLio.largeImageThreshold/scale) + 1, matrix, false);
                            }
                            imageView.setImageBitmap(drawBitmap);
                            bindImagePreview(imageView);
                            for (int i = 0; i < extraImageViews.length; i++) {
                                Bitmap extraBitmap;
                                ImageView iv = extraImageViews[i];
                                // Middle strips get a full H height at screen width, undoing any
                                // remainder size left by an earlier image.
                                if (i < (extraViewNum - 1)) {
                                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv.getLayoutParams();
                                    params.height = EvroLio.largeImageThreshold;
                                    params.width = StringUtils2.getScreenWidth();
                                    iv.setLayoutParams(params);
                                    iv.setVisibility(View.VISIBLE);
                                    if(scale >= 1.0f) {
                                        extraBitmap = Bitmap.createBitmap(bitmap, 0, (int) (((i + 1) * (EvroLio.largeImageThreshold)) / scale) - 1, bitmap.getWidth(), (int) (EvroLio.largeImageThreshold / scale) + 1);
                                    }else{
                                        Matrix matrix = new Matrix();
                                        matrix.setScale(scale, scale);
                                        extraBitmap = Bitmap.createBitmap(bitmap, 0, (int) (((i + 1) * (EvroLio.largeImageThreshold)) / scale) - 1, bitmap.getWidth(), (int) (EvroLio.largeImageThreshold / scale) + 1, matrix, false);
                                    }
                                    iv.setImageBitmap(extraBitmap);
                                    bindImagePreview(iv);
                                } else if (i == (extraViewNum - 1)) {
                                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv.getLayoutParams();
                                    params.height = point1.y - extraViewNum * EvroLio.largeImageThreshold;
                                    params.width = point1.x;
                                    iv.setLayoutParams(params);
                                    iv.setVisibility(View.VISIBLE);
                                    if(scale >= 1.0f) {
                                        extraBitmap = Bitmap.createBitmap(bitmap, 0, (int) (((i + 1) * (EvroLio.largeImageThreshold)) / scale) - 1, bitmap.getWidth(), (int) ((point1.y - ((i + 1) * (EvroLio.largeImageThreshold))) / scale));
                                    }else{
                                        Matrix matrix = new Matrix();
                                        matrix.setScale(scale, scale);
                                        extraBitmap = Bitmap.createBitmap(bitmap, 0, (int) (((i + 1) * (EvroLio.largeImageThreshold)) / scale) - 1, bitmap.getWidth(), (int) ((point1.y - ((i + 1) * (EvroLio.largeImageThreshold))) / scale), matrix, false);
                                    }
                                    iv.setImageBitmap(extraBitmap);
                                    bindImagePreview(iv);
                                } else {
                                    iv.setVisibility(View.GONE);
                                    iv.setOnClickListener(new EmptyClickListener());
                                }
                            }
                            bitmap.recycle();
                        }
                    }
                }
            }
        });
    }
}
