// Stands in for the NetEase NIM instant-messaging SDK, which no registry serves.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

/** Every observer is called on the main thread. */
public interface MsgServiceObserve {
    /** Messages relayed to me. */
    void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register);

    /** A message whose status or attachment changed (sent, failed, downloaded). */
    void observeMsgStatus(Observer<IMMessage> observer, boolean register);

    /** Read receipts from peers. */
    void observeMessageReceipt(Observer<List<MessageReceipt>> observer, boolean register);

    /** Conversations whose last message or unread count changed. */
    void observeRecentContact(Observer<List<RecentContact>> observer, boolean register);

    void observeRecentContactDeleted(Observer<RecentContact> observer, boolean register);
}
