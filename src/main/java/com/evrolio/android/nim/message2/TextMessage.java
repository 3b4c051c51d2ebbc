/*
 * Wraps a peer-to-peer text message, built from the editor's text or adopted from an existing
 * message. There is nothing to download.
 */
package com.evrolio.android.nim.message2;

import android.content.Context;
import android.text.Editable;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class TextMessage extends BaseMessage {

	public TextMessage(final Editable editable, final String account) {
		// The text is read once through toString, so later edits to the Editable are not sent.
		message = MessageBuilder.createTextMessage(account,SessionTypeEnum.P2P,editable.toString());
	}

	public TextMessage(final IMMessage im) {
		message = im;
	}

	@Override
	public void download(final Context context, final CompletionListener listener) {
	}

}
