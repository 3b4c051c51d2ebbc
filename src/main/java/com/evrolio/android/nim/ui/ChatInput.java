/*
 * A chat input bar that switches between text, voice, emoticon and more-actions panels and
 * forwards user actions to a ChatView given through setChatView. Every mode change goes through
 * updateView, which first undoes the current mode's panel in leavingCurrentState and then shows
 * the new one. Focus on the edit text and the add, emoticon, voice and keyboard buttons drive
 * these changes. Holding the voice panel runs a 60-second countdown on the view's message queue
 * that starts and ends recording on the ChatView. The photo, image, voice and video actions check
 * runtime permissions first.
 */
package com.evrolio.android.nim.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.nim.emoji.EmojiSpanHelper;
import com.evrolio.android.nim.emoji.EmoticonView;
import com.evrolio.android.nim.emoji.OnEmojiTextListener;
import com.evrolio.android.ui.listener.LengthLimitWatcher;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class ChatInput extends RelativeLayout implements TextWatcher, View.OnClickListener {

    private static final String TAG = "ChatInput";

    /**
     * NONE is the starting mode. VIDEO has no panel handling in updateView or leavingCurrentState,
     * so entering or leaving it only records the mode.
     */
    public enum InputMode {
        TEXT,VOICE,EMOTICON,MORE,VIDEO,NONE;
    }

    private ImageButton btnAdd;
    private ImageButton btnSend;
    private EditText editText;

    private LinearLayout morePanel;
    private LinearLayout textPanel;
    private TextView voicePanel;
    private ImageButton btnKeyboard;
    private ImageButton btnVoice;
    private ImageButton btnEmotion;

    private EmoticonView mEmoticonView;
    private LinearLayout mEmojiContainer; // 表情控件在聊天界面中的布局容器
    private ViewPager mEmojiViewPager;
    private LinearLayout mEmojiBottom;

    /**
     * True when the text has content, which swaps the add button for the send button in
     * setSendBtn.
     */
    private boolean isSendVisible;
    private InputMode inputMode = InputMode.NONE;

    /**
     * Range of the last text change, saved in onTextChanged so afterTextChanged can apply emojis
     * only to that range.
     */
    private int start;
    private int count;

    private ChatView chatView;
    private boolean isEmoticonReady;
    private boolean isHoldVoiceBtn;
    /**
     * Set while the finger has moved more than 50dp from where it went down; passed to
     * endSendVoice so release discards rather than sends.
     */
    private boolean isVoiceCanceled;
    /**
     * One request code is shared by every permission request here, so a result with this code does
     * not tell which permission was asked for.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 100;

    /**
     * The layout is inflated into this view before initView, which looks up its child views by id.
     */
    public ChatInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.chat_input, this);
        initView();
    }

    /**
     * Runtime permission checks apply only on Android M and later; below that every request method
     * returns true.
     */
    private boolean afterM() {
        return StringUtils2.isSdkAtLeast(Build.VERSION_CODES.M);
    }

    private void initView() {
        textPanel = (LinearLayout) findViewById(R.id.text_panel);
        btnAdd = (ImageButton) findViewById(R.id.btn_add);
        btnAdd.setOnClickListener(this);
        btnSend = (ImageButton) findViewById(R.id.btn_send);
        btnSend.setOnClickListener(this);
        btnVoice = (ImageButton) findViewById(R.id.btn_voice);
        btnVoice.setOnClickListener(this);
        btnEmotion = (ImageButton) findViewById(R.id.btnEmoticon);
        btnEmotion.setOnClickListener(this);
        morePanel = (LinearLayout) findViewById(R.id.morePanel);
        LinearLayout btnPhoto = (LinearLayout) findViewById(R.id.btn_photo);
        btnPhoto.setOnClickListener(this);
        LinearLayout btnImage = (LinearLayout) findViewById(R.id.btn_image);
        btnImage.setOnClickListener(this);
        LinearLayout btnVideo = (LinearLayout) findViewById(R.id.btn_video);
        btnVideo.setOnClickListener(this);
        LinearLayout btnFile = (LinearLayout) findViewById(R.id.btn_file);
        btnFile.setOnClickListener(this);

        // isSendVisible is still false here, so the add button starts visible and the send button
        // hidden.
        setSendBtn();

        btnKeyboard = (ImageButton) findViewById(R.id.btn_keyboard);
        btnKeyboard.setOnClickListener(this);

        voicePanel = (TextView) findViewById(R.id.voice_panel);
        // The handler returns true for every event so it keeps receiving MOVE and UP after DOWN.
        voicePanel.setOnTouchListener(new OnTouchListener() {
            private float downX;
            private float downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // mCount of 0 means the countdown already ended the recording, so a late
                    // release does nothing. Otherwise the countdown is stopped and reset, and
                    // updateVoiceView ends recording, canceled or not, according to the last move.
                    case MotionEvent.ACTION_UP:
                        if(mCount != 0) {
                            removeCallbacks(mCountDownRunnable);
                            mCount = 60;
                            isHoldVoiceBtn = false;
                            updateVoiceView();
                        }
                        break;
                    // Either axis alone past 50dp cancels. Example: a finger 60dp above the down
                    // point cancels; moving back to 30dp from it un-cancels before release.
                    case MotionEvent.ACTION_MOVE: {
                        if(mCount == 0) {
                            break;
                        }
                        if (Math.abs(event.getX() - downX) > StringUtils2.dpToPx(50.0F) || Math.abs(event.getY() - downY) > StringUtils2.dpToPx(50.0F)) {
                            //触发下滑取消
                            isVoiceCanceled = true;
                            chatView.cancelSendVoice(true);
                        } else {
                            isVoiceCanceled = false;
                            chatView.cancelSendVoice(false);
                        }
                        break;
                    }
                    // The countdown starts at 60 and its first run is posted at once, so the
                    // ChatView first sees 59. downX and downY are the reference point for the
                    // cancel distance.
                    case MotionEvent.ACTION_DOWN:
                        mCount = 60;
                        post(mCountDownRunnable);
                        isVoiceCanceled = false;
                        isHoldVoiceBtn = true;
                        downX = event.getX();
                        downY = event.getY();
                        updateVoiceView();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        editText = (EditText) findViewById(R.id.input);
        editText.addTextChangedListener(this);
        editText.addTextChangedListener(new LengthLimitWatcher(500));
        // Gaining focus switches to TEXT mode, which hides the current panel; losing focus changes
        // nothing here.
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    updateView(InputMode.TEXT);
                }
            }
        });

        // Set after the text watcher is attached but without calling setSendBtn, so the buttons
        // keep their state from the earlier setSendBtn call.
        isSendVisible = editText.getText().length() != 0;

        // 表情
        mEmojiContainer = (LinearLayout) findViewById(R.id.emotionContainer);
        mEmojiViewPager = (ViewPager) findViewById(R.id.emotion_view_pager);
        mEmojiBottom = (LinearLayout) findViewById(R.id.layout_scr_bottom);

    }

    /**
     * Undoes only what entering the current mode showed. For TEXT it hides the soft keyboard
     * through the activity's focused view and drops the edit text's focus; NONE and VIDEO need
     * nothing.
     */
    private void leavingCurrentState() {
        switch (inputMode) {
            case MORE:
                morePanel.setVisibility(GONE);
                break;
            case TEXT:
                View view = UiUtils.findActivity(this).getCurrentFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                editText.clearFocus();
                break;
            case VOICE:
                voicePanel.setVisibility(GONE);
                textPanel.setVisibility(VISIBLE);
                btnVoice.setVisibility(VISIBLE);
                btnKeyboard.setVisibility(GONE);
                break;
            case EMOTICON:
                mEmojiContainer.setVisibility(GONE);
                break;
            default:
                break;
        }
    }

    /**
     * The "/DEL" token is turned into a DEL key-down event so the edit text deletes as with a
     * hardware key. Other text replaces the selection. A selection of -1 when there is none is
     * clamped to 0, so the emoji goes in at the start. The first page is shown right away.
     */
    private void prepareEmoticon() {
        mEmoticonView = new EmoticonView(getContext(), new OnEmojiTextListener() {
            @Override
            public void onTextSelected(String text) {
                Editable mEditable = editText.getText();
                if (text.equals("/DEL")) {
                    editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                            KeyEvent.KEYCODE_DEL));
                } else {
                    int start = editText.getSelectionStart();
                    int end = editText.getSelectionEnd();
                    start = (start < 0 ? 0 : start);
                    end = (end < 0 ? 0 : end);
                    mEditable.replace(start, end, text);
                }
            }

            @Override
            public void onTextPairSelected(String first, String end) {}
        }, mEmojiViewPager, mEmojiBottom);
        mEmoticonView.showPage(0);
    }

    private void setSendBtn() {
        if (isSendVisible) {
            btnAdd.setVisibility(GONE);
            btnSend.setVisibility(VISIBLE);
        } else {
            btnAdd.setVisibility(VISIBLE);
            btnSend.setVisibility(GONE);
        }
    }

    /**
     * Returns true only when permission is already held or the SDK is below M. Otherwise it starts
     * the asynchronous request and returns false, so the caller skips the action and the user must
     * tap again after granting.
     */
    private boolean requestAudio(Activity activity) {
        boolean granted = true;
        if (afterM()) {
            if (activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                        REQUEST_CODE_ASK_PERMISSIONS);
                granted = false;
            }
        }
        return granted;
    }

    private boolean requestCamera(Activity activity) {
        boolean granted = true;
        if (afterM()) {
            if (activity.checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{Manifest.permission.CAMERA},
                        REQUEST_CODE_ASK_PERMISSIONS);
                granted = false;
            }
        }
        return granted;
    }

    private boolean requestStorage(Activity activity) {
        boolean granted = true;
        if (afterM()) {
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE_ASK_PERMISSIONS);
                granted = false;
            }
        }
        return granted;
    }

    /**
     * Missing camera and audio permissions are asked for together in one request. Video recording
     * goes ahead only when both are already granted.
     */
    private boolean requestVideo(Activity activity) {
        boolean granted = true;
        if (afterM()) {
            List<String> requests = new ArrayList<>();
            if (activity.checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                requests.add(Manifest.permission.CAMERA);
            }
            if (activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                requests.add(Manifest.permission.RECORD_AUDIO);
            }
            if (requests.size() != 0) {
                activity.requestPermissions(requests.toArray(new String[requests.size()]),
                        REQUEST_CODE_ASK_PERMISSIONS);
                granted = false;
            } else if (activity.checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{Manifest.permission.CAMERA},
                        REQUEST_CODE_ASK_PERMISSIONS);
                granted = false;
            }
        }
        return granted;
    }

    /**
     * Selecting the current mode again does nothing. The old mode is left before inputMode
     * changes, because leavingCurrentState switches on the stored mode.
     */
    private void updateView(InputMode inputMode) {
        if (inputMode != this.inputMode) {
            leavingCurrentState();
            this.inputMode = inputMode;
            switch (inputMode) {
                case MORE:
                    morePanel.setVisibility(VISIBLE);
                    break;
                case TEXT:
                    // The keyboard is asked for only when the edit text actually takes focus.
                    if (editText.requestFocus()) {
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                    }
                    break;
                case VOICE:
                    voicePanel.setVisibility(VISIBLE);
                    textPanel.setVisibility(GONE);
                    btnVoice.setVisibility(GONE);
                    btnKeyboard.setVisibility(VISIBLE);
                    break;
                case EMOTICON:
                    // The emoticon view is built on demand here rather than in initView.
                    if(!isEmoticonReady) {
                        prepareEmoticon();
                    }
                    mEmojiContainer.setVisibility(VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    public void setInputMode(InputMode inputMode) {
        updateView(inputMode);
    }

    /**
     * Ids are tested in separate ifs and each matches at most one button. A null activity disables
     * the photo, image and voice actions. The add and emoticon buttons toggle their panel against
     * TEXT.
     */
    @Override
    public void onClick(View v) {
        Activity activity = UiUtils.findActivity(this);
        int id = v.getId();

        if(id == R.id.btn_send) {
            chatView.sendText();
        }

        if(id == R.id.btn_add) {
            updateView(inputMode == InputMode.MORE ? InputMode.TEXT : InputMode.MORE);
        }

        if (id == R.id.btn_photo) {
            if (activity != null && requestCamera(activity)) {
                chatView.sendPhoto();
            }
        }

        if (id == R.id.btn_image) {
            if (activity != null && requestStorage(activity)) {
                chatView.sendImage();
            }
        }

        if (id == R.id.btn_voice) {
            if (activity != null && requestAudio(activity)) {
                updateView(InputMode.VOICE);
            }
        }

        if (id == R.id.btn_keyboard) {
            updateView(InputMode.TEXT);
        }

        // Video uses the view's own context, so it works only when that context is directly a
        // FragmentActivity, not a wrapper around one.
        if (id == R.id.btn_video) {
            if (getContext() instanceof FragmentActivity) {
                FragmentActivity fa = (FragmentActivity) getContext();
                if (requestVideo(fa)) {
                    chatView.recordVideo();
                }
            }
        }

        if (id == R.id.btnEmoticon) {
            updateView(inputMode == InputMode.EMOTICON ? InputMode.TEXT : InputMode.EMOTICON);
        }

        if (id == R.id.btn_file) {
            chatView.sendFile();
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    /**
     * The send button shows when the text is non-empty and not empty per StringUtils2.isEmpty.
     * chatView.sending runs on every change that leaves such text, not only on the first
     * character.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        isSendVisible = s != null && s.length() > 0 && !StringUtils2.isEmpty(s.toString());
        setSendBtn();
        if(isSendVisible) {
            chatView.sending();
        }
        this.start = start;
        this.count = count;
    }

    /**
     * Applies emoji spans only over the range saved in onTextChanged, for example start 3 and
     * count 2 for two characters inserted at index 3.
     */
    @Override
    public void afterTextChanged(Editable s) {
        EmojiSpanHelper.applyEmojis(getContext(), s, start, count);
    }

    public Editable getText() {
        return editText.getText();
    }

    /**
     * Seconds left in the current recording. It is reset to 60 on each press and release, and 0
     * means the time ran out.
     */
    private int mCount = 60;
    /**
     * Each run takes off one second and reports it, then reposts itself 1000ms later while time
     * remains. On reaching 0 it ends the recording as not canceled and shows the released look,
     * which is the same as letting go: 60 presses run to 0 after about 59 seconds.
     */
    private Runnable mCountDownRunnable = new Runnable(){

        @Override
        public void run() {
            mCount--;
            if( mCount > 0){
                chatView.setVoiceCountDown(mCount);
                postDelayed(this,1000);
            }else{
                isVoiceCanceled = false;
                isHoldVoiceBtn = false;
                updateVoiceView();
            }
        }
    };

    /**
     * Switches the panel's text and background and tells the ChatView to start or end recording.
     * setChatView must have been called first, as here and elsewhere chatView is used without a
     * null check.
     */
    private void updateVoiceView() {
        if (isHoldVoiceBtn) {
            voicePanel.setText(getResources().getString(R.string.chat_release_send));
            voicePanel.setBackground(getResources().getDrawable(R.drawable.btn_voice_pressed));
            chatView.startSendVoice();
        } else {
            voicePanel.setText(getResources().getString(R.string.chat_press_talk));
            voicePanel.setBackground(getResources().getDrawable(R.drawable.btn_voice_normal));
            chatView.endSendVoice(isVoiceCanceled);
        }
    }

    public void setChatView(ChatView chatView) {
        this.chatView = chatView;
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public InputMode getInputMode() {
        return inputMode;
    }
}
