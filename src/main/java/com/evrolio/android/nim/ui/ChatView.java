/*
 * Holds the callbacks ChatPresenter uses to show messages and send results, plus the actions the
 * input bar triggers on the chat screen.
 */
package com.evrolio.android.nim.ui;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

/**
 * 聊天界面。ChatPresenter 通过它显示消息和发送结果，ChatInput 通过它发起各类发送。
 */
public interface ChatView {

    /**
     * 显示一条新消息，加在列表末尾；null 只刷新列表。
     */
    void showMessage(IMMessage message);

    /**
     * 显示一页历史消息，按新到旧排列，放在已显示消息之前；空列表只结束下拉刷新。
     */
    void showMessage(List<IMMessage> messages);

    /**
     * 清空已显示的消息
     */
    void clearAllMessage();

    /**
     * ChatPresenter calls this only after the SDK confirms the send; it does not add the message
     * before then.
     */
    void onSendMessageSuccess(IMMessage message);

    /**
     * code is the SDK failure code, or ResponseCode.RES_EXCEPTION when the send threw.
     * ChatPresenter has already passed the message to showMessage.
     */
    void onSendMessageFail(int code, IMMessage message);

    void sendImage();

    void sendPhoto();

    void sendText();

    void sendFile();

    void startSendVoice();

    /**
     * 结束录音；cancel 为 true 时不发送
     */
    void endSendVoice(boolean cancel);

    /**
     * 录音时手指移出按钮范围（true）或移回（false）
     */
    void cancelSendVoice(boolean cancel);

    /**
     * 录音剩余秒数
     */
    void setVoiceCountDown(int downTime);

    void sendVideo(String videoPath);

    void recordVideo();

    /**
     * 输入框里有文字时，每次输入都会调用
     */
    void sending();

    void videoAction();
}
