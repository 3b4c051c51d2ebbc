/*
 * Wraps a peer-to-peer file message and keeps a display state string under the file_state key of
 * its local extension, saving it through updateIMMessage. The constructors seed that state from
 * the direction and the local path. download either reports a file that is already local, or picks
 * a save path under the app's external-storage folder and starts the attachment download. It then
 * updates the state and calls the listener as the SDK callbacks arrive.
 */
package com.evrolio.android.nim.message2;

import android.content.Context;
import android.os.Environment;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.evrolio.android.util.FileNameUtils;
import com.evrolio.android.util.StringUtils2;
import com.evrolio.android.ui.util.UiUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FileMessage extends BaseMessage {



    /**
     * The first constructor replaces this with the message's local extension, so the initializer
     * matters only for the path-based constructor.
     */
    Map<String, Object> extras = new HashMap<>();

    public FileMessage(final IMMessage im) {
        message = im;
        extras = im.getLocalExtension() ;
        // A state is set only when the message has no local extension yet. Outgoing messages get
        // one value, and incoming ones get a value chosen by whether the attachment already has a
        // local path. The result is then saved.
        if (extras == null) {
            extras = new HashMap<>();
            if (im.getDirect() == MsgDirectionEnum.Out)
                extras.put("file_state", "已发送");
            else if (StringUtils2.isEmpty(((FileAttachment)im.getAttachment()).getPath()))
                extras.put("file_state", "未接收");
            else
                extras.put("file_state", "已接收");

            im.setLocalExtension(extras);
            NIMClient.getService(MsgService.class).updateIMMessage(im);
        }
    }

    public FileMessage(final String filePath, final String account) {
        message = MessageBuilder.createFileMessage(account, SessionTypeEnum.P2P,new File(filePath),new File(filePath).getName());
        extras.put("file_state", "已发送");
        message.setLocalExtension(extras);
    }

    public String getFileState() {
        return (String) extras.get("file_state");
    }

    @Override
    public void download(final Context context, final CompletionListener listener) {
        if (message == null ) return;
        FileAttachment fileAttachment = (FileAttachment) message.getAttachment();
        // A non-empty path means the file is already local. The state is set to the same value as
        // a finished download and saved, and the listener fires once with no download.
        if (!StringUtils2.isEmpty(fileAttachment.getPath())) {
            UiUtils.showToast(context, "文件已下载, 保存路径:" + fileAttachment.getPath());
            extras.put("file_state", "已接收");
            message.setLocalExtension(extras);
            NIMClient.getService(MsgService.class).updateIMMessage(message);
            listener.onComplete();
            return;
        }

        File dir = Environment.getExternalStorageDirectory();
        if (dir != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && !StringUtils2.isEmpty(dir.toString())) {
            // Example: a storage root of /sdcard and package pkg with display name a.txt give
            // /sdcard/pkg/nim/file/a.txt.
            String baseDir = dir + "/" + context.getPackageName() + "/nim/file/";
            String path = baseDir + fileAttachment.getDisplayName();

            // collapse doubled slashes
            path = path.replace("//", "/");

            String normalizedPath = FileNameUtils.normalizePath(path);
            // The attachment path is set only when the canonical normalized path stays inside
            // baseDir. A display name such as ../x leaves it unset.
            if (isWithinDirectory(new File(baseDir.replace("//", "/")), new File(normalizedPath))) {
                fileAttachment.setPath(normalizedPath);
            }
        }

        // The listener fires here, before the download starts, and again from whichever callback
        // below runs.
        extras.put("file_state", "正在下载");
        NIMClient.getService(MsgService.class).updateIMMessage(message);
        listener.onComplete();

        NIMClient.getService(MsgService.class).downloadAttachment(message, false).setCallback(new RequestCallback() {
            @Override
            public void onSuccess(Object param) {
                extras.put("file_state", "已接收");
                NIMClient.getService(MsgService.class).updateIMMessage(message);
                listener.onComplete();

                extras.put("file_state", "已接收");
                message.setLocalExtension(extras);
                NIMClient.getService(MsgService.class).updateIMMessage(message);
                UiUtils.showLongToast(context, "文件已下载, 保存路径:" + fileAttachment.getPath());
            }

            @Override
            public void onFailed(int code) {
                extras.put("file_state", "下载失败");
                NIMClient.getService(MsgService.class).updateIMMessage(message);
                listener.onComplete();
            }

            @Override
            public void onException(Throwable exception) {
                extras.put("file_state", "下载失败");
                NIMClient.getService(MsgService.class).updateIMMessage(message);
                listener.onComplete();
            }
        });

    }

    /**
     * Appending the separator makes a sibling such as /base-other fail the prefix test against
     * /base. An I/O error during canonicalization counts as outside.
     */
    private static boolean isWithinDirectory(final File base, final File target) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

}
