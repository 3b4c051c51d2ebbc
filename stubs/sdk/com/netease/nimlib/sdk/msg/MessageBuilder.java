// Stands in for the NetEase NIM instant-messaging SDK, which no registry serves.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import android.graphics.BitmapFactory;

import java.io.File;
import java.util.UUID;

/** Makes outgoing messages from the logged-in account to sessionId, in the sending state. */
public class MessageBuilder {

    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        IMMessage m = create(sessionId, sessionType, MsgTypeEnum.text);
        m.setContent(text);
        return m;
    }

    public static IMMessage createImageMessage(String sessionId, SessionTypeEnum sessionType, File file) {
        ImageAttachment a = file(new ImageAttachment(), file, file.getName());
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), o);
        a.setWidth(Math.max(o.outWidth, 0));
        a.setHeight(Math.max(o.outHeight, 0));
        return attach(create(sessionId, sessionType, MsgTypeEnum.image), a);
    }

    /** duration in milliseconds */
    public static IMMessage createAudioMessage(String sessionId, SessionTypeEnum sessionType, File file, long duration) {
        AudioAttachment a = file(new AudioAttachment(), file, file.getName());
        a.setDuration(duration);
        return attach(create(sessionId, sessionType, MsgTypeEnum.audio), a);
    }

    public static IMMessage createVideoMessage(String sessionId, SessionTypeEnum sessionType, File file, long duration,
                                               int width, int height, String displayName) {
        VideoAttachment a = file(new VideoAttachment(), file, displayName == null ? file.getName() : displayName);
        a.setDuration(duration);
        a.setWidth(width);
        a.setHeight(height);
        return attach(create(sessionId, sessionType, MsgTypeEnum.video), a);
    }

    public static IMMessage createFileMessage(String sessionId, SessionTypeEnum sessionType, File file, String displayName) {
        FileAttachment a = file(new FileAttachment(), file, displayName == null ? file.getName() : displayName);
        return attach(create(sessionId, sessionType, MsgTypeEnum.file), a);
    }

    /** A message that is never sent: an anchor for MsgService.queryMessageListEx. */
    public static IMMessage createEmptyMessage(String sessionId, SessionTypeEnum sessionType, long time) {
        return new IMMessage("", sessionId, sessionType, null, MsgTypeEnum.undef, MsgDirectionEnum.Out, MsgStatusEnum.draft, time);
    }

    private static IMMessage create(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum type) {
        return new IMMessage(UUID.randomUUID().toString().replace("-", ""), sessionId, sessionType,
                NIMClient.getCurrentAccount(), type, MsgDirectionEnum.Out, MsgStatusEnum.sending, System.currentTimeMillis());
    }

    private static <A extends FileAttachment> A file(A a, File file, String displayName) {
        a.setPath(file.getPath());
        a.setSize(file.length());
        a.setDisplayName(displayName);
        return a;
    }

    private static IMMessage attach(IMMessage m, FileAttachment a) {
        m.setAttachment(a);
        m.setAttachStatus(AttachStatusEnum.def);
        return m;
    }
}
