/*
 * Common base for the message wrappers: it holds the SDK message that each subclass constructor
 * sets and answers direction, failure, sender and download questions from it. Subclasses supply
 * download, which reports through CompletionListener, and the expired flag stays false until
 * checkExpiry runs.
 */
package com.evrolio.android.nim.message2;

import android.content.Context;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.evrolio.android.util.StringUtils2;

public abstract class BaseMessage {

    protected final String label =
            "Message";
    private boolean expired;
    IMMessage message;

    public BaseMessage() {
    }

    // Expired when there is no other message or this one is more than five minutes later than it
    public void checkExpiry(final IMMessage next) {
        if (next == null) {
            expired = true;
            return;
        }

        // Example: this message at 1,000,000 ms and next at 600,000 gives 400,000, above the
        // 300,000 ms limit, so it is expired. A negative difference is never expired.
        long interval = (message.getTime() - next.getTime());
        expired = interval > (5 * 60 * 1000);
    }


    public interface CompletionListener {
        void onComplete();
    }

    public abstract void download(Context context, CompletionListener completionListener);

    public IMMessage getMessage() {
        return message;
    }

    protected boolean isDownloaded(final IMMessage message) {
        // True for anything that is not a file attachment, including a null attachment because
        // instanceof is false on null. A file attachment counts only when it is transferred and
        // has a non-empty local path.
        return !(message.getAttachment() instanceof FileAttachment) ||
                (message.getAttachStatus() == AttachStatusEnum.transferred &&
                        !StringUtils2.isEmpty(((FileAttachment) message.getAttachment()).getPath()));
    }

    public boolean isOutgoing() {
        return message.getDirect() == MsgDirectionEnum.Out;
    }

    public void deleteHistory() {
        NIMClient.getService(MsgService.class).deleteChattingHistory(message);
    }

    public boolean isExpired() {
        return expired;
    }

    public boolean isFailed() {
        return message.getStatus() == MsgStatusEnum.fail;
    }

    public String getSender() {
        // A null sender account becomes an empty string.
        return message.getFromAccount() == null ? "" : message.getFromAccount();
    }


}
