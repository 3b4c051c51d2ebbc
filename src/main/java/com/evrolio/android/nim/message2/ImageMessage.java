/*
 * Wraps a peer-to-peer image message. Building from a path reads the EXIF rotation and flags
 * sideways images in the remote extension. download skips images that are already downloaded;
 * otherwise it registers a message-status observer and asks the SDK for the attachment, and the
 * observer reports the saved path by toast.
 */
package com.evrolio.android.nim.message2;

import android.content.Context;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.evrolio.android.util.ImageUtil;
import com.evrolio.android.util.StringUtils2;
import com.evrolio.android.ui.util.UiUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ImageMessage extends BaseMessage {

    public ImageMessage(final IMMessage im) {
        message = im;
    }

    public ImageMessage(final String imagePath, final boolean isOriginal, final String account) {
        message = MessageBuilder.createImageMessage(account, SessionTypeEnum.P2P, new File(imagePath));
        int degree = ImageUtil.readExifRotation(imagePath);

        // Only 90 and 270 set need_rotate; 0, 180 or any other value leaves the remote extension
        // unset.
        if (degree == 90 || degree == 270) {
            final Map<String, Object> rotate = new HashMap<>();
            rotate.put("need_rotate", true);
            message.setRemoteExtension(rotate);
        }
    }

    @Override
    public void download(final Context context, final CompletionListener listener) {
        // Returns early, without registering the observer, when isDownloaded holds.
        if (isDownloaded(message)) {
            UiUtils.showToast(context, "图片已下载");
            return;
        }

        // An anonymous class, so it can pass itself as this to observeMsgStatus(..., false) from
        // inside onEvent.
        Observer<IMMessage> status = new Observer<IMMessage>() {
            @Override
            public void onEvent(IMMessage msg) {
                // Status events arrive for every message, so only the one with the same uuid is
                // handled. The observer unregisters itself once a local path appears or the download fails.
                if (msg.getUuid().equals(message.getUuid())) {
                    ImageAttachment attachment = (ImageAttachment) msg.getAttachment();
                    if (!StringUtils2.isEmpty(attachment.getPath())) {
                        // Unregistering here means later status events for this message are no
                        // longer seen.
                        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(this, false);
                        UiUtils.showToast(context, "图片已下载, 保存路径:" + attachment.getPath());
                    } else if (msg.getAttachStatus() == AttachStatusEnum.fail) {
                        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(this, false);
                    }
                }
            }
        };

        // Registered before the download request so that status events raised by the request reach
        // it.
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(status, true);
        // The full image (false, as FileMessage and VideoMessage pass): the observer waits for its path.
        NIMClient.getService(MsgService.class).downloadAttachment(message, false);
    }

}
