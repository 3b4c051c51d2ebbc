package com.evrolio.android.nim.chat.viewholder;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.evrolio.android.R;
import com.evrolio.android.nim.message2.AudioMessage;
import com.evrolio.android.util.AudioPlayer;
import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;

import java.util.HashMap;
import java.util.Map;

/**
 * Binds a voice message row: duration label, bubble width scaled by duration, unread dot and
 * tap-to-play.
 */
public class AudioViewHolder {

    /**
     * Bubble width bounds in pixels, converted from dp once when the class loads.
     */
    private static final int MIN_WIDTH = StringUtils2.dpToPx(62.0F);
    private static final int MAX_WIDTH = StringUtils2.dpToPx(186.0F);
    private View messageContainer;
    private ImageView voiceIcon;
    private TextView durationView;

    private View voiceContainer;
    private ImageView unreadDot;

    public AudioViewHolder(View view) {
        findViews(view);
    }

    /**
     * Plays from the local file when present, otherwise downloads first and plays on success;
     * incoming messages are marked read before playing. A failed download leaves the row
     * unchanged.
     */
    private void playVoice(final AnimationDrawable animationDrawable, final IMMessage message) {
        final AudioAttachment attachment = (AudioAttachment) message.getAttachment();
        if (!StringUtils2.isEmpty(attachment.getPath())) {
            if (message.getDirect() == MsgDirectionEnum.In) {
                markRead(message);
            }
            startPlayAnimation(attachment.getPath(), animationDrawable);
        } else {
            NIMClient.getService(MsgService.class).downloadAttachment(message, false).setCallback(new RequestCallback() {
                @Override
                public void onSuccess(Object o) {
                    if (message.getDirect() == MsgDirectionEnum.In) {
                        markRead(message);
                    }
                    startPlayAnimation(attachment.getPath(), animationDrawable);
                }

                @Override
                public void onFailed(int i) {
                }

                @Override
                public void onException(Throwable throwable) {
                }
            });
        }
    }

    private void findViews(View rootView) {
        voiceIcon = (ImageView) rootView.findViewById(R.id.voice_message);
        durationView = (TextView) rootView.findViewById(R.id.voice_duration);
        messageContainer = rootView.findViewById(R.id.message_container);
        voiceContainer = rootView.findViewById(R.id.voice_container);
        unreadDot = (ImageView) rootView.findViewById(R.id.voice_message_red_dot);
    }

    /**
     * Skipped entirely when the layout has no unread dot, so no read state is saved then.
     * Otherwise read_state is stored in the local extension and persisted through updateIMMessage.
     */
    private void markRead(IMMessage message) {
        if (unreadDot != null) {
            Map<String, Object> localExt = message.getLocalExtension();
            if (localExt == null) {
                localExt = new HashMap<>();
            }
            localExt.put("read_state", true);
            message.setLocalExtension(localExt);
            NIMClient.getService(MsgService.class).updateIMMessage(message);
            unreadDot.setVisibility(View.GONE);
        }
    }

    /**
     * The dot is visible when there is no local extension or read_state is false.
     */
    private void updateUnreadDot(AudioMessage audioMessage) {
        if (unreadDot != null) {
            Map<String, Object> localExt = audioMessage.getMessage().getLocalExtension();
            if (localExt == null || !(boolean) localExt.get("read_state")) {
                unreadDot.setVisibility(View.VISIBLE);
            } else {
                unreadDot.setVisibility(View.GONE);
            }
        }
    }

    private void startPlayAnimation(final String path, final AnimationDrawable animation) {
        // Playback and the animation start only when togglePlay returns true; on completion the
        // animation stops and returns to its first frame.
        if (AudioPlayer.getInstance().togglePlay(path)) {
            AudioPlayer.getInstance().play(path);
            animation.start();
            AudioPlayer.getInstance().setCompletionListener(new AudioPlayer.PlayCompleteListener() {
                @Override
                public void onComplete() {
                    animation.stop();
                    animation.selectDrawable(0);
                }
            });
        }
    }


    public void bind(final Context context, final AudioMessage audioMessage) {
        long start = System.currentTimeMillis();
        // Divides the attachment duration by 1000 and rounds up, capped at 60. Example: 1500 gives
        // 1.5, shown as 2''.
        int duration = (int) Math.ceil(((AudioAttachment) audioMessage.getMessage().getAttachment()).getDuration() / 1000.0f);
        if (duration > 60) {
            duration = 60;
        }
        String voiceDes = duration + "''";
        durationView.setText(voiceDes);
        durationView.setVisibility(View.VISIBLE);
        // Example: at 30 seconds the width is MIN_WIDTH plus 29/59 of the range, close to halfway.
        // A duration of 0 makes the factor -1/59, so the width falls slightly below MIN_WIDTH.
        RelativeLayout.LayoutParams voiceContainerLayout = (RelativeLayout.LayoutParams) voiceContainer.getLayoutParams();
        // width grows linearly from MIN_WIDTH at 1 second to MAX_WIDTH at 60 seconds
        voiceContainerLayout.width = MIN_WIDTH + (int) ((MAX_WIDTH - MIN_WIDTH) * 1.0f * (duration - 1) / 59);
        voiceContainer.setLayoutParams(voiceContainerLayout);
        final AnimationDrawable voiceAnimation = (AnimationDrawable) voiceIcon.getBackground();
        messageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVoice(voiceAnimation, audioMessage.getMessage());
            }
        });
        updateUnreadDot(audioMessage);
        Logger.debug("decode_image", "voicemessage.time=" + (System.currentTimeMillis() - start));
    }
}
