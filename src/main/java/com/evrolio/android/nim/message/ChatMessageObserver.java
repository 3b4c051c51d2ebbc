/*
 * Bridges the IM service's incoming-message stream to java.util.Observable. The single instance
 * registers itself with MsgServiceObserve when it is created, and each received batch is replayed
 * to observers one message at a time.
 */
package com.evrolio.android.nim.message;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;
import java.util.Observable;

public class ChatMessageObserver extends Observable implements Observer<List<IMMessage>> {

    private static volatile ChatMessageObserver instance;

    private ChatMessageObserver() {
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(this, true);
    }

    /**
     * Double-checked locking on the volatile field creates the instance, and so its registration,
     * only once.
     */
    public static ChatMessageObserver getInstance() {
        if (instance == null) {
            synchronized (ChatMessageObserver.class) {
                if (instance == null) {
                    instance = new ChatMessageObserver();
                }
            }
        }
        return instance;
    }

    public void notifyMessage(IMMessage o) {
        setChanged();
        notifyObservers(o);
    }

    /**
     * Calls setChanged before each message so that every observer update carries one IMMessage. It
     * returns false in every case.
     */
    public boolean notifyMessages(List<IMMessage> messages) {

        for (IMMessage message : messages) {
            setChanged();
            notifyObservers(message);
        }

        return false;
    }

    public void onMessages(List<IMMessage> messages) {
        notifyMessages(messages);
    }

    @Override
    public void onEvent(List<IMMessage> imMessages) {
        onMessages(imMessages);
    }
}
