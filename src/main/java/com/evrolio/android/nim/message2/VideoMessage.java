/*
 * Wraps a peer-to-peer video message and stores a thumbnail path under thumb in the local
 * extension. One constructor makes the thumbnail from the video and saves it under a
 * timestamp-based name. The other takes an existing thumbnail and reads only its dimensions.
 * download works like ImageMessage: a status observer reports the finished file, and the request
 * callback removes the observer on failure.
 */
package com.evrolio.android.nim.message2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.evrolio.android.util.AudioPlayer;
import com.evrolio.android.util.FileNameUtils;
import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;
import com.evrolio.android.ui.util.UiUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class VideoMessage extends BaseMessage {

    public VideoMessage(final IMMessage im) {
        message = im;
    }

    public VideoMessage(final String videoPath, final String account) {
        // The derived path is used for the thumbnail, the duration and the file, while the
        // original videoPath goes in as the builder's last argument.
        String pathPrefix = FileNameUtils.toFilePath(videoPath);
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(pathPrefix, MediaStore.Video.Thumbnails.MINI_KIND);
        // The pattern gives eight date digits, an underscore and six time digits, so two calls in
        // the same second produce the same name.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");     
        Date curDate =   new Date(System.currentTimeMillis());       
        String thumbPath = formatter.format(curDate); 
		thumbPath = FileNameUtils.saveThumbnail(bitmap, thumbPath);
        // A null thumbnail gives a width and height of 0.
        message = MessageBuilder.createVideoMessage(account, SessionTypeEnum.P2P, new File(pathPrefix),AudioPlayer.getInstance().loadDuration(pathPrefix),
        		bitmap == null ? 0 : bitmap.getWidth(), bitmap == null ? 0 : bitmap.getHeight(), videoPath);
        Map<String, Object> extras = new HashMap<>();
        extras.put("thumb", thumbPath);
        message.setLocalExtension(extras);
    }

    public VideoMessage(final String videoPath, final String thumbPath, final long duration, final String account) {
        int w = 0;
        int h = 0;
        // A missing thumbnail leaves the width and height at 0. inJustDecodeBounds reads only the
        // image dimensions and decodes no pixels.
        if (new File(thumbPath).exists())
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(thumbPath, options);
            h = options.outHeight;
            w = options.outWidth;
        }

        // Passes null as the last argument, where the other constructor passes the video path.
        message =MessageBuilder.createVideoMessage(account,SessionTypeEnum.P2P,new File(videoPath),AudioPlayer.getInstance().loadDuration(videoPath),w, h,null);
        Map<String,Object> extras = new HashMap<>();
        extras.put("thumb", thumbPath);
        message.setLocalExtension(extras);
    }

    @Override
    public void download(final Context context, final CompletionListener listener) {
        // An already-downloaded video only gets a toast, and the listener is not called.
        if (isDownloaded(message)) {
            UiUtils.showToast(context, "视频已下载");
            return;
        }

        // Declared final so the failure callbacks below can unregister this same instance.
        final Observer<IMMessage> status = new Observer<IMMessage>() {
            @Override
            public void onEvent(IMMessage msg) {
                if (msg.getUuid().equals(message.getUuid())) {
                    VideoAttachment attachment = (VideoAttachment) msg.getAttachment();
                    // Only a non-empty local path ends observation. Other status events for this
                    // uuid are ignored, and the observer stays registered.
                    if (!StringUtils2.isEmpty(attachment.getPath())) {
                        UiUtils.showToast(context, "视频已下载");
                        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(this, false);
                    }
                }
            }
        };

        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(status, true);
        // These callbacks log and unregister the observer on failure; the observer above handles the toast.
        NIMClient.getService(MsgService.class).downloadAttachment(message, false).setCallback(new RequestCallback() {
            @Override
            public void onSuccess(Object param) {
                Logger.debug("nim", "success");
            }

            @Override
            public void onFailed(int code) {
                Logger.debug("nim", "success");
                NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(status, false);
            }

            @Override
            public void onException(Throwable exception) {
                Logger.debug("nim", "success");
                NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(status, false);
            }
        });

    }

}
