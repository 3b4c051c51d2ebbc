/*
 * Wraps a peer-to-peer audio IM message, either built from a local file or adopted from an
 * existing message.
 */
package com.evrolio.android.nim.message2;

import android.content.Context;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

public class AudioMessage extends BaseMessage {

    public AudioMessage(final long time, final String filePath, final String account) {
        message = MessageBuilder.createAudioMessage(account,
        				SessionTypeEnum.P2P, new File(filePath), time);
    }

    public AudioMessage(final IMMessage im) {
        message = im;
    }

    /**
     * Left empty, so no download happens and the listener is never called for audio.
     */
    @Override
    public void download(final Context context, final CompletionListener listener) {
    }

}
