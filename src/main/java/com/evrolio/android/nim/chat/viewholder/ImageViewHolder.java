/*
 * Shows an image message in a chat row whose long side is ImageUtil.getTwentyTwoPercentHeight()
 * and whose short side keeps the aspect ratio. For a quarter-turn EXIF rotation, width and height
 * are swapped. bind first drops any status observer left from an earlier bind and sizes the view
 * from the attachment's dimensions. It then picks the local file or the thumbnail path by status
 * and direction, and hands it to loadThumbnail. loadThumbnail reads sizes and bitmaps from caches
 * on the hosting ChatActivity, or decodes the file on the io scheduler. When no thumbnail exists
 * yet, a status observer waits for one. A view tag holding the path stops late decodes from
 * landing on a view that has moved on.
 */
package com.evrolio.android.nim.chat.viewholder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.evrolio.android.R;
import com.evrolio.android.network.subscriber.SimpleSubscriber;
import com.evrolio.android.nim.message2.ImageMessage;
import com.evrolio.android.nim.ui.activity.ChatActivity;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.ImageUtil;
import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ImageViewHolder {

    private View rootView;

    private ImageView imageView;
    private View messageContainer;
    /**
     * Observer registered while waiting for a thumbnail. It is kept so the next bind can
     * unregister it before this holder shows another message.
     */
    private Observer<IMMessage> statusObserver;

    public ImageViewHolder(View view) {
        findViews(view);
    }

    /**
     * Makes the longer side equal the target and scales the other with integer division. With a
     * target of 300: 800x400 gives x=300 and y=300*400/800=150, and 400x800 gives y=300 and x=150.
     * A square image takes the else branch. A zero width or height returns 0x0.
     */
    private Point computeScaledSize(int w, int h) {

        Point dst = new Point(0, 0);
        if (w == 0 || h == 0) {
            return dst;
        }
        if (w > h) {
            dst.x = ImageUtil.getTwentyTwoPercentHeight();
            dst.y = dst.x * h / w;
        } else {
            dst.y = ImageUtil.getTwentyTwoPercentHeight();
            dst.x = dst.y * w / h;
        }

        return dst;
    }

    private void findViews(View rootView) {
        this.rootView = rootView;
        imageView = (ImageView) rootView.findViewById(R.id.image_message);
        messageContainer = rootView.findViewById(R.id.message_container);
    }

    public void bind(final Context context, final ImageMessage imageMessage) {
        long start = System.currentTimeMillis();
        // The holder is reused for other rows. Without this removal, an observer for the previous
        // message could later load its thumbnail and click handler into this view.
        if (statusObserver != null) {
            NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(statusObserver, false);
            statusObserver = null;
        }
        final ImageAttachment attachment = (ImageAttachment) imageMessage.getMessage().getAttachment();
        Point scaledSize = computeScaledSize(attachment.getWidth(), attachment.getHeight());
        RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        Map<String, Object> remoteExtension = imageMessage.getMessage().getRemoteExtension();
        // loadThumbnail writes need_rotate when EXIF reports 90 or 270 degrees, and here the
        // scaled size is swapped to match. A non-null extension must hold a Boolean under this
        // key, because the value is unboxed directly.
        if (remoteExtension != null && (Boolean) remoteExtension.get("need_rotate")) {
            para.width = scaledSize.y;
            para.height = scaledSize.x;
        } else {
            para.width = scaledSize.x;
            para.height = scaledSize.y;
        }
        imageView.setLayoutParams(para);
        // Only the listed statuses load an image; any other status leaves the previous picture and
        // click listener in place.
        switch (imageMessage.getMessage().getStatus()) {

            case success:
            case read:
            case unread:
                // Outgoing messages prefer the original local file. If its path is empty, they
                // fall through to the thumbnail path.
                if (imageMessage.getMessage().getDirect() == MsgDirectionEnum.Out) {
                    if (!StringUtils2.isEmpty(attachment.getPath())) {
                        loadThumbnail(context, attachment.getPath(), imageView, imageMessage.getMessage());
                        bindClickToShowImages(context, messageContainer, imageMessage);
                        break;
                    }
                }
                if (!StringUtils2.isEmpty(attachment.getThumbPath())) {
                    loadThumbnail(context, attachment.getThumbPath(), imageView, imageMessage.getMessage());
                    bindClickToShowImages(context, messageContainer, imageMessage);
                    break;
                }
                // the thumbnail is not there yet: wait for the status update that brings it
                Observer<IMMessage> incomingMessageObserver =
                        new Observer<IMMessage>() {
                            @Override
                            public void onEvent(IMMessage message) {
                                // Matches by UUID and checks the thumbnail on the event's
                                // attachment. Updates for other messages, or updates without a
                                // thumbnail, keep the observer registered.
                                if (message.getUuid().equals(imageMessage.getMessage().getUuid()) && !StringUtils2.isEmpty(((ImageAttachment) message.getAttachment()).getThumbPath())) {
                                    loadThumbnail(context, attachment.getThumbPath(), imageView, imageMessage.getMessage());
                                    bindClickToShowImages(context, messageContainer, imageMessage);
                                    NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(this, false);
                                    // Clears the field only if a later bind has not already stored
                                    // its own observer there.
                                    if (statusObserver == this) {
                                        statusObserver = null;
                                    }
                                }
                            }
                        };
                // The observer removes itself after an update for this UUID carries a
                // thumbnail, or is removed when this holder is bound again.
                statusObserver = incomingMessageObserver;
                NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(incomingMessageObserver, true);
                break;
            // While sending, or after a failed send, the image is loaded from its own local path.
            case sending:
            case fail:
                loadThumbnail(context, attachment.getPath(), imageView, imageMessage.getMessage());
                bindClickToShowImages(context, messageContainer, imageMessage);
                break;
            default:
                break;
        }
        Logger.debug("decode_image", "imagemessage.time=" + (System.currentTimeMillis() - start));
    }

    private void bindClickToShowImages(final Context context, View imageView, final ImageMessage imageMessage) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ChatActivity) UiUtils.findActivity(context)).showImages(imageMessage);
            }
        });
    }

    /**
     * Shows a placeholder first, then works out the target size from cached or freshly decoded
     * bounds. It then either shows a cached bitmap at once or starts an asynchronous decode. An
     * empty path or zero dimensions leave the placeholder showing.
     */
    private void loadThumbnail(final Context context, final String path, final ImageView imageView
            , final IMMessage msg) {
        imageView.setImageResource(R.drawable.small_default_image);
        long start = System.currentTimeMillis();
        if (!StringUtils2.isEmpty(path)) {
            // Size and bitmap caches live on the activity. If the context does not resolve to one,
            // the same steps run without caching.
            final ChatActivity activity = (ChatActivity) UiUtils.findActivity(context);
            Point imageSize = null;
            if (activity != null) {
                imageSize = activity.getBitmapSizeCache(path);
            }

            int width;
            int height;
            if (imageSize == null) {
                imageSize = new Point();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A bounds-only decode reads the image dimensions without allocating pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                imageSize.x = options.outWidth;
                imageSize.y = options.outHeight;
                if (imageSize.x == 0 || imageSize.y == 0) return;
                if (imageSize.x > imageSize.y) {
                    width = ImageUtil.getTwentyTwoPercentHeight();
                    height = imageSize.y * width / imageSize.x;
                } else {
                    height = ImageUtil.getTwentyTwoPercentHeight();
                    width = imageSize.x * height / imageSize.y;
                }
                if (activity != null) {
                    // Caches the raw bounds, not the scaled size, so the cache-hit branch below
                    // recomputes width and height the same way.
                    activity.putBitmapSizeCache(path, imageSize);
                }
                Logger.debug("decode_image", "decode.time=" + (System.currentTimeMillis() - start));
            } else {
                if (imageSize.x == 0 || imageSize.y == 0) return;
                if (imageSize.x > imageSize.y) {
                    width = ImageUtil.getTwentyTwoPercentHeight();
                    height = imageSize.y * width / imageSize.x;
                } else {
                    height = ImageUtil.getTwentyTwoPercentHeight();
                    width = imageSize.x * height / imageSize.y;
                }
            }
            if (activity != null) {
                Bitmap bitmapCache = activity.getBitmapCache(path);
                if (bitmapCache != null) {
                    // EXIF rotation is read from the file even on a cache hit, because the layout
                    // swap depends on it.
                    int bitmapRotate = ImageUtil.readExifRotation(path);
                    RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                    // After a quarter turn, the displayed image is taller than it is wide, so the
                    // view size is swapped. need_rotate is saved on the message so that later
                    // binds size the view correctly before any bitmap is ready.
                    if (bitmapRotate == 90 || bitmapRotate == 270) {
                        para.width = height;
                        para.height = width;
                        Map<String, Object> remoteExtension = msg.getRemoteExtension();
                        if (remoteExtension == null) {
                            remoteExtension = new HashMap<>();
                        }
                        if (remoteExtension.get("need_rotate") == null ||
                                !((Boolean) remoteExtension.get("need_rotate")).booleanValue()) {
                            remoteExtension.put("need_rotate", true);
                        }
                        msg.setRemoteExtension(remoteExtension);
                        // Persists the updated extension through MsgService so the flag stays with
                        // the stored message.
                        NIMClient.getService(MsgService.class).updateIMMessage(msg);
                    } else {
                        para.width = width;
                        para.height = height;
                    }
                    // Records which path this view now shows, so any pending decode for a
                    // different path will skip this view.
                    imageView.setTag(path);
                    imageView.setImageBitmap(bitmapCache);
                    imageView.setLayoutParams(para);
                    return;
                }
            }

            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            // largest power-of-two sample size that still keeps the decoded height at least the target height
            int sample = 1;
            // Each step doubles the sample while half the current decoded height still reaches the
            // target. Example: with height 2000 and target 300, 1000>=300 gives 2, 500>=300 gives
            // 4, and 250<300 stops, so inSampleSize is 4 and about 500 rows are decoded.
            while (imageSize.y / sample / 2 >= height) {
                sample *= 2;
            }
            options.inSampleSize = sample;
            Logger.debug("decode_image", "before_observable.time=" + (System.currentTimeMillis() - start));
            final int bitmapRotate = ImageUtil.readExifRotation(path);
            // The tag is set before the async work starts, so the most recent request for this
            // view is the one that gets displayed.
            imageView.setTag(path);
            final int finalHeight = height;
            final int finalWidth = width;
            Observable.create(new Observable.OnSubscribe<Bitmap>() {
                @Override
                public void call(Subscriber<? super Bitmap> subscriber) {
                    // Runs on the io scheduler. The bitmap is rotated by the EXIF angle so it
                    // matches the swapped layout chosen below.
                    Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                    if (bitmapRotate != 0) {
                        bitmap = ImageUtil.rotate(bitmap, bitmapRotate);
                    }
                    subscriber.onNext(bitmap);
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SimpleSubscriber() {
                        public void showBitmap(Bitmap bitmap) {
                            // The bitmap is cached even if the view has moved on, so a later bind
                            // of the same path hits the cache.
                            if (activity != null) {
                                activity.putBitmapCache(path, bitmap);
                            }
                            String imageTag = (String) (imageView.getTag());
                            // Applies the result only while the view is still tagged with this
                            // path; a recycled view showing another image is left alone.
                            if (!StringUtils2.isEmpty(imageTag) && imageTag.equals(path)) {
                                RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                                if (bitmapRotate == 90 || bitmapRotate == 270) {
                                    para.width = finalHeight;
                                    para.height = finalWidth;
                                } else {
                                    para.width = finalWidth;
                                    para.height = finalHeight;
                                }
                                imageView.setImageBitmap(bitmap);
                                imageView.setLayoutParams(para);
                            }
                        }

                        @Override
                        public void onNext(Object bitmap) {
                            showBitmap((Bitmap) bitmap);
                        }
                    });
            Logger.debug("decode_image", "getThumb.time=" + (System.currentTimeMillis() - start));
        }
    }
}
