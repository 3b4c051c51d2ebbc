/*
 * Drives one P2P chat screen through the NIM SDK services MsgService and MsgServiceObserve. start
 * registers two observers, which filter events down to this session, and loads the newest page.
 * loadMore and loadRecent query backwards from an anchor message, and send reports each outcome to
 * ChatView. Read receipts go out for the newest incoming message in a fresh batch. destroy must be
 * called to remove the observers that start added.
 */
package com.evrolio.android.nim.presenter;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.evrolio.android.nim.ui.ChatView;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 单聊会话（与 identify 的 P2P 会话）的 presenter：发送和重发消息，分页读取历史，
 * 接收新消息并回执已读。start 注册监听，destroy 注销。
 */
public class ChatPresenter {
    /**
     * 每页历史消息条数
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Both are set once in the constructor. identify is the P2P session id that every filter and
     * query uses.
     */
    private ChatView view;
    private String identify;

    /**
     * 新收到的消息：只显示本会话的，逐条加到列表末尾，然后回执已读。
     */
    private Observer<List<IMMessage>> incomingMessageObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            List<IMMessage> sessionMessages = new ArrayList<>();
            for (IMMessage message : messages) {
                if (isThisSession(message)) {
                    sessionMessages.add(message);
                    view.showMessage(message);
                }
            }
            // Only this session's messages get a receipt. When none matched, the list is empty and
            // sendReceipt returns without calling the SDK.
            sendReceipt(sessionMessages);
        }
    };

    /**
     * 本会话的消息状态或附件变化（发送中、成功、失败、下载完成）时刷新列表。
     */
    private Observer<IMMessage> messageStatusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage message) {
            if (isThisSession(message)) {
                // A null message asks the view only to redraw the list, so status icons and
                // downloaded attachments refresh in place.
                view.showMessage((IMMessage) null);
            }
        }
    };

    public ChatPresenter(ChatView view, String identify) {
        this.view = view;
        this.identify = identify;
    }

    private boolean isThisSession(IMMessage message) {
        // Returns false for a null message, for a null identify, and for any non-P2P session even
        // when the ids match.
        return message != null && message.getSessionType() == SessionTypeEnum.P2P
                && identify != null && identify.equals(message.getSessionId());
    }

    /**
     * 注册收消息和消息状态的监听，并读取最新一页历史。
     */
    public void start() {
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessageObserver, true);
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(messageStatusObserver, true);
        // null selects the newest page through newestAnchor.
        loadMore(null);
    }

    /**
     * 读取 message 之前的一页历史（新到旧）；message 为 null 时读取最新一页，并回执已读。
     * 失败时交给界面一个空列表，只结束下拉刷新。
     */
    public void loadMore(final IMMessage message) {
        IMMessage anchor = message != null ? message : newestAnchor();
        NIMClient.getService(MsgService.class)
                .queryMessageListEx(anchor, QueryDirectionEnum.QUERY_OLD, PAGE_SIZE, false)
                .setCallback(new RequestCallback<List<IMMessage>>() {
                    @Override
                    public void onSuccess(List<IMMessage> messages) {
                        // The whole page goes to the view on success, even an empty one, which
                        // only ends the pull-to-refresh.
                        view.showMessage(messages);
                        if (message == null) {
                            // Every message in an older page is older than its anchor, so none can
                            // be newer than what the first page already reported.
                            sendReceipt(messages);
                        }
                    }

                    @Override
                    public void onFailed(int code) {
                        Logger.debug("nim", "loadMore failed,code=" + code);
                        view.showMessage(new ArrayList<IMMessage>());
                    }

                    @Override
                    public void onException(Throwable exception) {
                        Logger.debug("nim", "loadMore exception:" + exception);
                        view.showMessage(new ArrayList<IMMessage>());
                    }
                });
    }

    /**
     * 客服会话：重新向服务器读取最新一页，替换已显示的消息，并回执已读。
     */
    public void loadRecent() {
        NIMClient.getService(MsgService.class)
                .queryMessageListEx(newestAnchor(), QueryDirectionEnum.QUERY_OLD, PAGE_SIZE, false)
                .setCallback(new RequestCallback<List<IMMessage>>() {
                    @Override
                    public void onSuccess(List<IMMessage> messages) {
                        // Clearing first makes the new page replace what is shown, rather than
                        // being placed before it.
                        view.clearAllMessage();
                        view.showMessage(messages);
                        sendReceipt(messages);
                    }

                    @Override
                    public void onFailed(int code) {
                        Logger.debug("nim", "loadRecent failed,code=" + code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        Logger.debug("nim", "loadRecent exception:" + exception);
                    }
                });
    }

    /**
     * 最新一页的锚点：时间取最大值，之前的消息都在范围内。
     */
    private IMMessage newestAnchor() {
        // An empty message timed at Long.MAX_VALUE is later than every stored message, so
        // QUERY_OLD from it returns the latest PAGE_SIZE messages.
        return MessageBuilder.createEmptyMessage(identify, SessionTypeEnum.P2P, Long.MAX_VALUE);
    }

    /**
     * 发送成功后界面才加入这条消息（onSendMessageSuccess）。发送失败的消息也加入列表，
     * 显示失败图标以便重发，再交给 onSendMessageFail。
     */
    public void sendMessage(final IMMessage message) {
        send(message, false);
    }

    /**
     * 重发一条发送失败的消息，结果同 sendMessage。
     */
    public void resendMessage(final IMMessage message) {
        send(message, true);
    }

    private void send(final IMMessage message, boolean resend) {
        // sendMessage and resendMessage both come here. The flag goes to the SDK unchanged, and
        // both share the same callbacks.
        NIMClient.getService(MsgService.class).sendMessage(message, resend).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                view.onSendMessageSuccess(message);
            }

            @Override
            public void onFailed(int code) {
                // On both failure paths, the message is shown before onSendMessageFail runs.
                view.showMessage(message);
                view.onSendMessageFail(code, message);
            }

            @Override
            public void onException(Throwable exception) {
                view.showMessage(message);
                // An exception carries no server code, so ResponseCode.RES_EXCEPTION is reported
                // instead.
                view.onSendMessageFail(ResponseCode.RES_EXCEPTION, message);
            }
        });
    }

    /**
     * 告诉对方：它发来的消息已读到其中最新的一条。没有对方发来的消息时不回执。
     */
    private void sendReceipt(List<IMMessage> messages) {
        if (ListUtils.isEmpty(messages)) {
            return;
        }
        IMMessage latest = null;
        for (IMMessage message : messages) {
            // Only incoming messages count, and the strict comparison keeps the first of equal
            // times: incoming times 100, 300, 300 pick the first 300.
            if (message.getDirect() == MsgDirectionEnum.In && (latest == null || latest.getTime() < message.getTime())) {
                latest = message;
            }
        }
        if (latest != null) {
            NIMClient.getService(MsgService.class).sendMessageReceipt(identify, latest);
        }
    }

    /**
     * 离开界面时把本会话记为已读，消息列表的未读数随之清零。
     */
    public void onPause() {
        NIMClient.getService(MsgService.class).clearUnreadCount(identify, SessionTypeEnum.P2P);
    }

    public void destroy() {
        // Passing false removes the same observer instances that start registered with true.
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessageObserver, false);
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(messageStatusObserver, false);
    }
}
