/*
 * Adapts a list of chat messages to a RecyclerView, with one footer row after the last message.
 * The view type comes from the message's class and direction, and onCreateViewHolder maps each
 * type to a holder and layout. onBindViewHolder gives each row a click listener for delete, save,
 * copy and resend. readTime is the cutoff below which outgoing messages are marked read. The
 * constructor registers a user-info listener that only unregisterListener removes.
 */
package com.evrolio.android.nim.ui.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.evrolio.android.R;
import com.evrolio.android.nim.presenter.ChatPresenter;
import com.evrolio.android.nim.cache.UserInfoCache;
import com.evrolio.android.nim.message.holder.BaseMessageViewHolder;
import com.evrolio.android.nim.message.holder.DividerViewHolder;
import com.evrolio.android.nim.message.holder.FileMessageViewHolder;
import com.evrolio.android.nim.message.holder.ImageMessageViewHolder;
import com.evrolio.android.nim.message.holder.LocationMessageViewHolder;
import com.evrolio.android.nim.message.holder.SentFileMessageViewHolder;
import com.evrolio.android.nim.message.holder.SentImageMessageViewHolder;
import com.evrolio.android.nim.message.holder.SentLocationMessageViewHolder;
import com.evrolio.android.nim.message.holder.SentTextMessageViewHolder;
import com.evrolio.android.nim.message.holder.SentVideoMessageViewHolder;
import com.evrolio.android.nim.message.holder.TextMessageViewHolder;
import com.evrolio.android.nim.message.holder.VideoMessageViewHolder;
import com.evrolio.android.nim.message2.AudioMessage;
import com.evrolio.android.nim.message2.BaseMessage;
import com.evrolio.android.nim.message2.FileMessage;
import com.evrolio.android.nim.message2.ImageMessage;
import com.evrolio.android.nim.message2.TextMessage;
import com.evrolio.android.nim.message2.VideoMessage;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.Logger;

import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter {

    /**
     * The list is held by reference from setServices. Delete and resend remove entries from it
     * directly.
     */
    private List<BaseMessage> messages;

    /**
     * Used only to resend a message.
     */
    private ChatPresenter sender;

    private Context context;

    /**
     * Passed to outgoing holders when they bind. Changing it does not notify, so it takes effect
     * on the next bind.
     */
    private boolean showRead = false;

    /**
     * Zero means no cutoff is known yet. In that case setServices derives one from the messages it
     * receives.
     */
    private long readTime = 0;

    /**
     * Registers with the shared user-info cache. The owner must call unregisterListener to drop
     * that registration.
     */
    public ChatAdapter(Context context, ChatPresenter sender) {
        this.context = context;
        this.sender = sender;
        UserInfoCache.getInstance().addUserInfoChangeListener(userInfoListener);
    }

    @Override
    public int getItemCount() {
        // A null or empty list shows nothing, not even the footer. Otherwise the footer adds one
        // row, so 3 messages give 4 rows.
        return ListUtils.isEmpty(messages) ? 0 : messages.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // odd types are received messages, even types sent ones; 11 is the list footer
        int type;
        if (position == getItemCount() - 1) {
            type = 11;
        } else {
            // The class checks run in order. Any message that is not text, audio, image or video
            // falls through to types 9 and 10.
            BaseMessage message = messages.get(position);
            if (message instanceof TextMessage) {
                type = message.isOutgoing() ? 2 : 1;
            } else if (message instanceof AudioMessage) {
                type = message.isOutgoing() ? 4 : 3;
            } else if (message instanceof ImageMessage) {
                type = message.isOutgoing() ? 6 : 5;
            } else if (message instanceof VideoMessage) {
                type = message.isOutgoing() ? 8 : 7;
            } else {
                type = message.isOutgoing() ? 10 : 9;
            }
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 1:
                holder = new FileMessageViewHolder(LayoutInflater.from(context).inflate(R.layout.left_text_message, parent, false));
                break;
            case 2:
                holder = new SentFileMessageViewHolder(LayoutInflater.from(context).inflate(R.layout.right_text_message, parent, false));
                break;
            case 3:
                holder = new LocationMessageViewHolder(LayoutInflater.from(context).inflate(R.layout.left_voice_message, parent, false));
                break;
            case 4:
                holder = new SentLocationMessageViewHolder(LayoutInflater.from(context).inflate(R.layout.right_voice_message, parent, false));
                break;
            case 5:
                holder = new ImageMessageViewHolder(LayoutInflater.from(context).inflate(R.layout.left_image_message, parent, false));
                break;
            case 6:
                holder = new SentImageMessageViewHolder(LayoutInflater.from(context).inflate(R.layout.right_image_message, parent, false));
                break;
            case 7:
                holder = new VideoMessageViewHolder(LayoutInflater.from(context).inflate(R.layout.left_video_message, parent, false));
                break;
            case 8:
                holder = new SentVideoMessageViewHolder(LayoutInflater.from(context).inflate(R.layout.right_video_message, parent, false));
                break;
            case 9:
                holder = new TextMessageViewHolder(LayoutInflater.from(context).inflate(R.layout.left_file_message, parent, false));
                break;
            case 10:
                holder = new SentTextMessageViewHolder(LayoutInflater.from(context).inflate(R.layout.right_file_message, parent, false));
                break;
            case 11:
                holder = new DividerViewHolder(LayoutInflater.from(context).inflate(R.layout.order_list_footer, parent, false));
                break;
            default:
                break;
        }
        return holder;
    }

    /**
     * Sets a new cutoff and marks every outgoing message strictly older than it as read. Because
     * readTime is then non-zero, later setServices calls skip deriving the cutoff.
     */
    public void markReadBefore(long readTime) {
        this.readTime = readTime;
        if (!ListUtils.isEmpty(messages)) {
            for (BaseMessage message : messages) {
                if (message.getMessage().getDirect() == MsgDirectionEnum.Out && message.getMessage().getTime() < this.readTime) {
                    message.getMessage().setStatus(MsgStatusEnum.read);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof BaseMessageViewHolder) {
            ((BaseMessageViewHolder) holder).setUnbound();
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The footer holder is not a BaseMessageViewHolder. Returning here also avoids
        // messages.get(position), since for the footer that index equals the list size.
        if (!(holder instanceof BaseMessageViewHolder)) {
            return;
        }
        final BaseMessage message = messages.get(position);
        // Built for each bind, capturing this row's message and holder. The clicked view's id
        // selects the action.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.message_delete :
                        // Deletes the stored history first, then the list entry, then rebinds
                        // every row.
                        message.deleteHistory();
                        messages.remove(message);
                        notifyDataSetChanged();
                        break;
                    case R.id.message_save :
                        // Only holders created for view types 9 and 10 react when the download
                        // completes, and only if they are still bound.
                        message.download(context, new BaseMessage.CompletionListener() {
                            @Override
                            public void onComplete() {
                                if (((BaseMessageViewHolder) holder).isUnbound()) {
                                    return;
                                }
                                if (holder instanceof TextMessageViewHolder) {
                                    if (((TextMessageViewHolder) holder).isForwardable((FileMessage) message)) {
                                        ((TextMessageViewHolder) holder).recycle();
                                    }
                                } else if (holder instanceof SentTextMessageViewHolder) {
                                    if (((SentTextMessageViewHolder) holder).isForwardable((FileMessage) message)) {
                                        ((SentTextMessageViewHolder) holder).recycle();
                                    }
                                }
                            }
                        });
                        break;
                    case R.id.message_copy :
                        // Copying applies only to text messages. Their raw content goes to the
                        // system clipboard and a toast confirms it.
                        if (message instanceof TextMessage) {
                            ClipboardManager clipboard = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                            clipboard.setText(message.getMessage().getContent());
                            UiUtils.showToast(v.getContext(), "已复制到剪贴板");
                        }
                        break;
                    case R.id.message_resend :
                        // The entry is taken out of the list, and its underlying message is handed
                        // to the presenter to send again.
                        messages.remove(message);
                        sender.resendMessage(message.getMessage());
                        break;
                    default : break;
                }
            }
        };
        // Outgoing types (even numbers) also receive showRead. Incoming types do not.
        switch (getItemViewType(position)) {
            case 1 :
                ((FileMessageViewHolder) holder).bind(context, (TextMessage) messages.get(position), listener);
                break;
            case 2 :
                ((SentFileMessageViewHolder) holder).bind(context, (TextMessage) messages.get(position), listener, showRead);
                break;
            case 3 :
                ((LocationMessageViewHolder) holder).bind(context, (AudioMessage) messages.get(position), listener);
                break;
            case 4 :
                ((SentLocationMessageViewHolder) holder).bind(context, (AudioMessage) messages.get(position), listener, showRead);
                break;
            case 5 :
                ((ImageMessageViewHolder) holder).bind(context, (ImageMessage) messages.get(position), listener);
                break;
            case 6 :
                ((SentImageMessageViewHolder) holder).bind(context, (ImageMessage) messages.get(position), listener, showRead);
                break;
            case 7 :
                ((VideoMessageViewHolder) holder).bind(context, (VideoMessage) messages.get(position), listener);
                break;
            case 8 :
                ((SentVideoMessageViewHolder) holder).bind(context, (VideoMessage) messages.get(position), listener, showRead);
                break;
            case 9 :
                ((TextMessageViewHolder) holder).bind(context, (FileMessage) messages.get(position), listener);
                break;
            case 10 :
                ((SentTextMessageViewHolder) holder).bind(context, (FileMessage) messages.get(position), listener, showRead);
                break;
            default : break;
        }
    }

    /**
     * Replaces the list and then applies read marks in two passes. While readTime is 0, the first
     * pass sets it to the latest time of an outgoing message that is read locally or remotely. For
     * example, outgoing messages at 100 (read), 200 (read) and 300 (unread) give readTime 200.
     */
    public void setServices(List<BaseMessage> messages) {
        this.messages = messages;
        if (readTime == 0 && !ListUtils.isEmpty(this.messages)) {
            for (BaseMessage message : this.messages) {
                if (message.getMessage().getDirect() == MsgDirectionEnum.Out &&
                        (message.getMessage().getStatus() == MsgStatusEnum.read || message.getMessage().isRemoteRead())
                        && message.getMessage().getTime() > readTime) {
                    readTime = message.getMessage().getTime();
                }
            }
        }
        if (!ListUtils.isEmpty(messages)) {
            for (BaseMessage message : messages) {
                // The comparison is strict. In the example, the message at 100 is marked read, the
                // one at 200 keeps its own status, and the one at 300 is left unread.
                if (message.getMessage().getDirect() == MsgDirectionEnum.Out && message.getMessage().getTime() < readTime) {
                    message.getMessage().setStatus(MsgStatusEnum.read);
                }
            }
        }
        notifyDataSetChanged();
    }

    public void setShowRead(boolean showRead) {
        this.showRead = showRead;
    }

    /**
     * Any change in cached user info rebinds every row.
     */
    UserInfoCache.UserInfoChangeListener userInfoListener = new UserInfoCache.UserInfoChangeListener() {
        @Override
        public void onUserInfoChanged(List<NimUserInfo> users) {
            notifyDataSetChanged();
            Logger.debug("nim_message", "ChatAdapter.onUsersChanged");
        }
    };

    /**
     * Removes the listener added in the constructor. Without this call, the cache keeps a
     * reference to this adapter.
     */
    public void unregisterListener() {
        UserInfoCache.getInstance().removeUserInfoChangeListener(userInfoListener);
    }

}
