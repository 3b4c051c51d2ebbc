/*
 * Fills a chat row for a file message. bind stores the message, shows the attachment's display
 * name and formatted size, and sets a status label. Outgoing messages get one of three fixed
 * labels chosen from the SDK send status, while incoming ones take their text from the message's
 * own file state. updateStatus later refreshes only that label from the stored message, so bind
 * must run first. isSameMessage lets a caller check by UUID whether this row still shows a given
 * message.
 */
package com.evrolio.android.nim.chat.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.evrolio.android.R;
import com.evrolio.android.nim.message2.FileMessage;
import com.evrolio.android.util.FileNameUtils;
import com.evrolio.android.util.Logger;

public class FileViewHolder {

    private TextView fileName;
    private TextView fileState;
    private TextView fileSize;

    private View messageContainer;
    /**
     * Message from the last bind, read by updateStatus and isSameMessage; it is null until bind
     * runs.
     */
    private FileMessage item;

    public FileViewHolder(View rootView) {
        findViews(rootView);
    }

    private void findViews(View rootView) {
        fileName = (TextView) rootView.findViewById(R.id.file_name);
        fileSize = (TextView) rootView.findViewById(R.id.file_size);
        fileState = (TextView) rootView.findViewById(R.id.file_state);
        messageContainer = rootView.findViewById(R.id.message_container);
    }

    /**
     * Always uses the file state, even for outgoing messages whose label bind took from the send
     * status.
     */
    public void updateStatus() {
        fileState.setText(item.getFileState());
    }


    public void bind(Context context, FileMessage fileMessage) {

        long start = System.currentTimeMillis();
        this.item = fileMessage;


        // The attachment must be a FileAttachment, or this cast throws.
        FileAttachment fileAttachment = (FileAttachment) fileMessage.getMessage().getAttachment();


        fileName.setText(fileAttachment.getDisplayName());
        if (fileMessage.getMessage().getDirect() == MsgDirectionEnum.Out) {
            if (fileMessage.getMessage().getStatus() == MsgStatusEnum.sending) {
                fileState.setText("正在发送");
            } else if (fileMessage.getMessage().getStatus() == MsgStatusEnum.fail) {
                fileState.setText("发送失败");
            } else {
                fileState.setText("已发送");
            }
        } else {
            fileState.setText(fileMessage.getFileState());
        }

        fileSize.setText(FileNameUtils.formatSize(fileAttachment.getSize()));

        Logger.debug("decode_image" ,"filemessage.time=" + (System.currentTimeMillis() - start));
        Logger.debug("mFileName" ,"mFileName=" + fileName.getText());

    }

    public boolean isSameMessage(FileMessage item) {
        // Returns false if either side is null; two distinct objects with equal UUIDs count as the
        // same message.
        return this.item != null && item != null && this.item.getMessage().getUuid().equals(item.getMessage().getUuid());
    }
}
