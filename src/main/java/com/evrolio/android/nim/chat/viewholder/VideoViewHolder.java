/*
 * Binds a video message row by sizing the thumbnail view, loading a thumbnail, and wiring a click
 * that opens VideoActivity with the video's local path. bind first unregisters observers from the
 * previous message and records the new UUID in boundUuid, which async thumbnail loads and download
 * callbacks check before touching the view. Sending messages, and outgoing successes that have a
 * local extension, try a locally stored thumb first. Otherwise the attachment thumbnail is used.
 * When the thumbnail or video file is not local yet, status observers are registered and an
 * attachment download is started.
 */
package com.evrolio.android.nim.chat.viewholder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.evrolio.android.R;
import com.evrolio.android.network.subscriber.SimpleSubscriber;
import com.evrolio.android.nim.message2.VideoMessage;
import com.evrolio.android.nim.ui.activity.ChatActivity;
import com.evrolio.android.nim.ui.activity.VideoActivity;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.ImageUtil;
import com.evrolio.android.util.IoMainTransformer;
import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;

import java.io.File;

import rx.Observable;
import rx.Subscriber;

public class VideoViewHolder {


    private ImageView thumbView;
    private TextView nameView;
    private TextView sizeView;

    private View rootView;
    private View messageContainer;

    /**
     * UUID of the message currently bound; async results belonging to any other UUID are dropped.
     */
    private String boundUuid;
    /**
     * Observer waiting for a thumbnail path, kept so unregisterObservers can remove it on rebind.
     */
    private Observer<IMMessage> thumbObserver;
    /**
     * Observer waiting for the video's local path, removed the same way.
     */
    private Observer<IMMessage> pathObserver;

    public VideoViewHolder(View view) {
        findViews(view);
    }

    /**
     * Shows a cached bitmap immediately if there is one, but still decodes the file again, scales
     * it with scaleToScreenWidth, and refreshes the cache. The new bitmap is shown only while
     * boundUuid still matches this message.
     */
    private void loadThumb(final Context context, final VideoMessage videoMessage, final String circlePath) {

        final String path = circlePath;
        if (!StringUtils2.isEmpty(path)) {
            final ChatActivity activity = (ChatActivity) UiUtils.findActivity(context);
            Bitmap bitmapCache = null;
            if (activity != null) {
                bitmapCache = activity.getBitmapCache(path);
            }
            if (bitmapCache != null) {
                thumbView.setImageBitmap(bitmapCache);
            }
            Observable.create(new Observable.OnSubscribe<Bitmap>() {
                @Override
                public void call(Subscriber<? super Bitmap> subscriber) {
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    bitmap = ImageUtil.scaleToScreenWidth(bitmap);
                    if (activity != null) {
                        activity.putBitmapCache(path, bitmap);
                    }
                    subscriber.onNext(bitmap);
                }
            })
                    .compose(new IoMainTransformer())
                    .subscribe(new SimpleSubscriber() {
                        public void showBitmap(Bitmap bitmap) {
                            super.onNext(bitmap);
                            // The row was rebound to another message after the load began, so the
                            // bitmap is not shown.
                            if (!videoMessage.getMessage().getUuid().equals(boundUuid)) {
                                return;
                            }
                            thumbView.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onNext(Object bitmap) {
                            showBitmap((Bitmap) bitmap);
                        }
                    });
        }
    }

    /**
     * Each field is nulled after removal, so a second call does nothing.
     */
    private void unregisterObservers() {
        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
        if (thumbObserver != null) {
            service.observeMsgStatus(thumbObserver, false);
            thumbObserver = null;
        }
        if (pathObserver != null) {
            service.observeMsgStatus(pathObserver, false);
            pathObserver = null;
        }
    }

    private void findViews(View rootView) {
        this.rootView = rootView;
        thumbView = (ImageView) rootView.findViewById(R.id.video_thumb);
        nameView = (TextView) rootView.findViewById(R.id.video_name);
        sizeView = (TextView) rootView.findViewById(R.id.video_size);
        messageContainer = rootView.findViewById(R.id.message_container);
    }


    /**
     * Replaces any earlier listener, so the last call decides which path gets played.
     */
    private void bindClickToPlay(final String path, final Context context) {
        messageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideo(path, context);
            }
        });
    }

    private void playVideo(final String path, final Context context) {
        if (context != null) {
            VideoActivity.start(context, path);
        }
    }

    /**
     * Reads the path stored under the local extension key thumb and returns true only when that
     * file exists, in which case loading has already started. The extension must hold a non-null
     * String under that key.
     */
    private boolean tryLoadLocalThumb(Context context, VideoMessage item) {
        String circlePath = (String) item.getMessage().getLocalExtension().get("thumb");
        File thumb = new File(circlePath);
        boolean haveThumb = thumb.exists();
        if (haveThumb) {
            loadThumb(context, item, circlePath);
        }
        return haveThumb;
    }

    public void bind(final Context context, final VideoMessage videoMessage) {
        long start = System.currentTimeMillis();
        // This must run before the new message is shown. Otherwise an observer for the previous
        // message could bind its video to this row's click.
        unregisterObservers();
        boundUuid = videoMessage.getMessage().getUuid();
        ViewGroup.LayoutParams para = thumbView.getLayoutParams();
        // Only the height is fixed; the width keeps whatever the layout gave it.
        para.height = ImageUtil.getTwentyTwoPercentHeight();
        thumbView.setLayoutParams(para);
        final VideoAttachment attachment = (VideoAttachment) videoMessage.getMessage().getAttachment();

        switch (videoMessage.getMessage().getStatus()) {
            case sending:
                // While sending, the video is local, so the click plays attachment.getPath()
                // whether or not a thumb was found.
                tryLoadLocalThumb(context, videoMessage);
                bindClickToPlay(attachment.getPath(), context);
                break;
            case success:
                // Outgoing messages may keep a locally made thumb. If it exists, the local video
                // path is bound and every download step below is skipped.
                if (videoMessage.getMessage().getDirect() == MsgDirectionEnum.Out && videoMessage.getMessage().getLocalExtension() != null) {
                    boolean tryLoadLocalThumb = tryLoadLocalThumb(context, videoMessage);
                    if (tryLoadLocalThumb) {
                        bindClickToPlay(attachment.getPath(), context);
                        break;
                    }
                }
                // The thumbnail is already on disk: load it, then deal with the video file.
                if (!StringUtils2.isEmpty(attachment.getThumbPath())) {
                    loadThumb(context, videoMessage, attachment.getThumbPath());
                    if (!StringUtils2.isEmpty(attachment.getPath())) {
                        bindClickToPlay(attachment.getPath(), context);
                        break;
                    }
                    // the video file is not local yet: bind the click once it has been downloaded
                    Observer<IMMessage> incomingMessageObserver =
                            new Observer<IMMessage>() {
                                @Override
                                public void onEvent(IMMessage message) {
                                    if (message.getUuid().equals(videoMessage.getMessage().getUuid())) {
                                        VideoAttachment attachment = (VideoAttachment) message.getAttachment();
                                        if (!StringUtils2.isEmpty(attachment.getPath())) {
                                            bindClickToPlay(attachment.getPath(), context);
                                            NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(this, false);
                                        }
                                    }
                                }
                            };
                    // This observer binds the click once a status update for this UUID carries a
                    // path, then removes itself. Storing it in pathObserver lets the next bind
                    // remove it first.
                    NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(incomingMessageObserver, true);
                    pathObserver = incomingMessageObserver;
                    // The false argument requests the attachment itself rather than its thumbnail.
                    NIMClient.getService(MsgService.class).downloadAttachment(videoMessage.getMessage(), false)
                            .setCallback(new RequestCallback() {
                                @Override
                                public void onSuccess(Object param) {
                                    // Skips the click binding if the row was rebound to another
                                    // message in the meantime.
                                    if (videoMessage.getMessage().getUuid().equals(boundUuid)) {
                                        bindClickToPlay(attachment.getPath(), context);
                                    }
                                    Logger.debug("nim", "success");
                                }

                                @Override
                                public void onFailed(int code) {
                                    Logger.debug("nim", "success");
                                }

                                @Override
                                public void onException(Throwable exception) {
                                    Logger.debug("nim", "success");
                                }
                            });
                    break;
                }
                // No thumbnail yet, so status updates are watched until one carries a thumb path;
                // that thumb is then loaded and the observer unregistered.
                Observer<IMMessage> incomingMessageObserver =
                        new Observer<IMMessage>() {
                            @Override
                            public void onEvent(IMMessage message) {
                                if (message.getUuid().equals(videoMessage.getMessage().getUuid())) {
                                    VideoAttachment attachment = (VideoAttachment) message.getAttachment();
                                    if (!StringUtils2.isEmpty(attachment.getThumbPath())) {
                                        loadThumb(context, videoMessage, attachment.getThumbPath());
                                        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(this, false);
                                    }
                                }
                            }
                        };
                NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(incomingMessageObserver, true);
                thumbObserver = incomingMessageObserver;
                // The video path is checked separately from the thumbnail. If the video is already
                // local, the click is bound and no download starts.
                if (!StringUtils2.isEmpty(attachment.getPath())) {
                    bindClickToPlay(attachment.getPath(), context);
                    break;
                }
                Observer<IMMessage> incomingMessageObserver2 =
                        new Observer<IMMessage>() {
                            @Override
                            public void onEvent(IMMessage message) {
                                if (message.getUuid().equals(videoMessage.getMessage().getUuid())) {
                                    VideoAttachment attachment = (VideoAttachment) message.getAttachment();
                                    if (!StringUtils2.isEmpty(attachment.getPath())) {
                                        bindClickToPlay(attachment.getPath(), context);
                                        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(this, false);
                                    }
                                }
                            }
                        };
                // This path observer can be registered alongside the thumbnail observer;
                // unregisterObservers removes both on the next bind.
                NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(incomingMessageObserver2, true);
                pathObserver = incomingMessageObserver2;
                // The download callback binds the click only if this row still shows the message
                // when the download succeeds.
                NIMClient.getService(MsgService.class).downloadAttachment(videoMessage.getMessage(), false)
                        .setCallback(new RequestCallback() {
                            @Override
                            public void onSuccess(Object param) {
                                if (videoMessage.getMessage().getUuid().equals(boundUuid)) {
                                    bindClickToPlay(attachment.getPath(), context);
                                }
                                Logger.debug("nim", "success");
                            }

                            @Override
                            public void onFailed(int code) {
                                Logger.debug("nim", "success");
                            }

                            @Override
                            public void onException(Throwable exception) {
                                Logger.debug("nim", "success");
                            }
                        });
                break;
            // Other statuses, including fail, leave the thumbnail and click listener from any
            // earlier bind on the row.
            default:
                break;
        }

        Logger.debug("decode_image", "videomessage.time=" + (System.currentTimeMillis() - start));
    }
}
