/*
 * Maps an SDK message to the wrapper for its type: text, image, audio, video or file. Any other
 * type yields null, so callers must check the result.
 */
package com.evrolio.android.nim.message2;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public class MessageFactory {

    public static BaseMessage create(final IMMessage message) {
        switch (message.getMsgType()) {
            case text:
                return new TextMessage(message);
            case image:
                return new ImageMessage(message);
            case audio:
                return new AudioMessage(message);
            case video:
                return new VideoMessage(message);
            case file:
                return new FileMessage(message);
            default:
                return null;
        }
    }
}
