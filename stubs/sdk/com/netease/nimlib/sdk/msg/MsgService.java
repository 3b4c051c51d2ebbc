// Stands in for the NetEase NIM instant-messaging SDK, which no registry serves.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public interface MsgService {
    /** For setChattingAccount: no session is on screen. */
    String MSG_CHATTING_ACCOUNT_NONE = "";

    /**
     * Uploads the attachment (if any), then hands the message to the server. Status goes
     * sending -> success / fail, each change also reported through observeMsgStatus.
     */
    InvocationFuture<Void> sendMessage(IMMessage message, boolean resend);

    /** Keeps the message's local changes (local extension, status, paths) on this device. */
    void updateIMMessage(IMMessage message);

    /**
     * Fetches the attachment's file: thumb=true fills the thumbnail path (images), false the
     * file path. The updated message also goes to observeMsgStatus.
     */
    InvocationFuture<Void> downloadAttachment(IMMessage message, boolean thumb);

    /**
     * The session now on screen (or MSG_CHATTING_ACCOUNT_NONE): its unread count is cleared and
     * its incoming messages are counted as read while it stays on screen.
     */
    void setChattingAccount(String account, SessionTypeEnum sessionType);

    InvocationFuture<List<RecentContact>> queryRecentContacts();

    /**
     * History of the anchor's session, from the anchor (excluded) towards older (QUERY_OLD) or
     * newer messages, at most limit; asc orders the answer oldest first, else newest first. An
     * anchor from MessageBuilder.createEmptyMessage(sessionId, type, time) starts at that time.
     */
    InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction, int limit, boolean asc);

    void clearUnreadCount(String account, SessionTypeEnum sessionType);

    /** Tells the peer (sessionId) that I have read its messages up to message's time. */
    InvocationFuture<Void> sendMessageReceipt(String sessionId, IMMessage message);

    /** Deletes the message for me (the peer keeps it). */
    void deleteChattingHistory(IMMessage message);

    /** Removes the conversation from my recent contacts until a new message comes. */
    void deleteRecentContact(RecentContact recent);

    void deleteRecentContact2(String account, SessionTypeEnum sessionType);
}
