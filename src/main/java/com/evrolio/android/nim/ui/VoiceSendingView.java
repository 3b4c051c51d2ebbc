/*
 * Shows a countdown and a tip label while a voice message is recorded. The constructor inflates
 * the layout and keeps both labels; setCountDown then formats seconds as "00:ss", and showCancel
 * and showRecording switch a red background on the tip label.
 */
package com.evrolio.android.nim.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrolio.android.R;

public class VoiceSendingView extends RelativeLayout {
    private TextView mCountDown;
    private TextView mTips;
    private AnimationDrawable frameAnimation;

    public VoiceSendingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.voice_message_sending_layout, this);
        mCountDown = (TextView) findViewById(R.id.count_down);
        mTips = (TextView) findViewById(R.id.voice_tips);
    }

    public void release() {

    }

    /**
     * Pads single digits with a leading zero, so 7 gives "00:07" and 12 gives "00:12". Values are
     * not split into minutes, so 75 gives "00:75".
     */
    public void setCountDown(int countDown) {
        if (countDown >= 10) {
            mCountDown.setText("00:" + countDown);
        } else {
            mCountDown.setText("00:0" + countDown);
        }
        mCountDown.invalidate();
    }

    /**
     * True paints the tip label solid opaque red. False, like showRecording, sets a null
     * background, which removes the background altogether rather than restoring one.
     */
    public void showCancel(boolean cancel) {
        if (cancel) {
            mTips.setBackground(new ColorDrawable(0xffff0000));
        } else {
            mTips.setBackground(null);
        }
    }

    public void showRecording() {
        mTips.setBackground(null);
    }
}
