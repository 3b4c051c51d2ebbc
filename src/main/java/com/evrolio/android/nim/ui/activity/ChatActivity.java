package com.evrolio.android.nim.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.evrolio.android.R;
import com.evrolio.android.application.EvroLio;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.model.ImageOrVideo;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.CustomerService;
import com.evrolio.android.network.result.SmsNotificationState;
import com.evrolio.android.network.subscriber.BaseSubscriber;
import com.evrolio.android.nim.cache.UserInfoCache;
import com.evrolio.android.nim.message2.AudioMessage;
import com.evrolio.android.nim.message2.BaseMessage;
import com.evrolio.android.nim.message2.FileMessage;
import com.evrolio.android.nim.message2.ImageMessage;
import com.evrolio.android.nim.message2.MessageFactory;
import com.evrolio.android.nim.message2.TextMessage;
import com.evrolio.android.nim.message2.VideoMessage;
import com.evrolio.android.nim.presenter.ChatPresenter;
import com.evrolio.android.nim.record.VoiceRecorder;
import com.evrolio.android.nim.ui.ChatInput;
import com.evrolio.android.nim.ui.ChatView;
import com.evrolio.android.nim.ui.VoiceSendingView;
import com.evrolio.android.nim.ui.adapter.ChatAdapter;
import com.evrolio.android.nim.ui.dialog.ImageViewerDialog;
import com.evrolio.android.ui.activity.BaseActivity;
import com.evrolio.android.ui.activity.ChooseImageAndVideoActivity;
import com.evrolio.android.ui.activity.FeedbackActivity;
import com.evrolio.android.ui.activity.RecordVideoActivity;
import com.evrolio.android.ui.activity.UserInfoActivity;
import com.evrolio.android.ui.dialog.OneLineTipsDialog;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.ui.util.ImmersiveStatusBar;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.AudioPlayer;
import com.evrolio.android.util.FileNameUtils;
import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 聊天界面
 */
public class ChatActivity extends BaseActivity implements ChatView {
    public static final String INTENT_KEY_IDENTIFY = "identify";
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    private static final int IMAGE_STORE = 200;
    private static final int FILE_CODE = 300;
    private static final int IMAGE_PREVIEW = 400;
    private static final int VIDEO_RECORD = 500;
    private static final int RECORD_VIDEO = 600;
    private static final int CHOOSE_IMAGES = 700;
    /**
     * 60 * 1000 ms: an unread message must wait one minute before the SMS reminder banner appears.
     */
    private static final long SHOW_SEND_SMS_NOTIFICATION_TIME = 60 * 1000;
    private static final int UNKNOW_CAN_SHOW_NOTIFICATION = 1;
    private static final int CAN_SHOW_NOTIFICATION = 2;
    private static final int CANNOT_SHOW_NOTIFICATION = 3;
    private View mSendSmsNotificationContainer;
    // 标识：该Activity是否可以显示短信提醒UI，(1:未知，2:可以，3:不可以)
    private int mCanShowMessageStatus = UNKNOW_CAN_SHOW_NOTIFICATION;

    public static final int MAX_TEXT_LENGTH = 500;


    private String identify;
    private ChatInput input;
    private List<BaseMessage> messageList = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private ChatAdapter mAdapter;
    private TextView mFriendName;
    private ImageView mHomePage;
    private View mHomePageContainer;
    private View back;
    private ChatPresenter presenter;
    private VoiceRecorder recorder = new VoiceRecorder();
    private VoiceSendingView voiceSendingView;
    private Uri fileUri;
    private LinearLayoutManager mLayoutManager;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private List<ImageMessage> mImageMessages = new ArrayList<>();
    private final Map<String, SoftReference<Bitmap>> mBitmapCache = new HashMap<>();
    private final Map<String, Point> mBitmapSizeCache = new HashMap<>();
    private int mLastVisiblePosition = 0;
    private int mPreLastVisiblePosition = 0;

    /**
     * Time of my oldest message the peer has not read; 0 means none is pending.
     */
    private long mLastMessageTime = 0;

    private String mImagePath, mVideoFileName;

    private void getImageList() {
        mImageMessages.clear();
        for (BaseMessage message : messageList) {
            if (message instanceof ImageMessage) {
                mImageMessages.add((ImageMessage) message);
            }
        }
    }

    private void getIntentData() {
        identify = getIntent().getStringExtra(INTENT_KEY_IDENTIFY);
        // Opened from an NIM notification without this extra, the session id is taken from the
        // first notified message.
        if (StringUtils2.isEmpty(identify)) { //nim通知点击
            ArrayList<IMMessage> messages = (ArrayList<IMMessage>) getIntent().getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
            IMMessage message = messages.get(0);
            identify = message.getSessionId();
        }
    }

    private String getUuidFromExtension(String extension) {
        Gson gson = new Gson();
        // The extension is expected to be a JSON object of string values. Returns null when
        // "shop_uuid" is absent.
        Map<String, String> map = gson.fromJson(extension, new TypeToken<Map<String, String>>() {}.getType());
        return map.get("shop_uuid");
    }

    private void initView() {
        mHomePage = (ImageView) findViewById(R.id.home_page_icon);
        mHomePageContainer = findViewById(R.id.home_page_icon_container);
        mFriendName = (TextView) findViewById(R.id.friend_name);
        input = (ChatInput) findViewById(R.id.input_panel);
        input.setChatView(this);
        mAdapter = new ChatAdapter(this, presenter);
        // Read markers are hidden in customer-service sessions (a true flag hides them).
        mAdapter.setShowRead(StringUtils2.isCustomerService(identify));
        mAdapter.setServices(messageList);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mLayoutManager.setStackFromEnd(false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A tap on the list collapses the input panel, except in voice mode.
                        // Returns false so scrolling still works.
                        if (input.getInputMode() != ChatInput.InputMode.VOICE) {
                            input.setInputMode(ChatInput.InputMode.NONE);
                        }
                        break;
                }
                return false;
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Loads history older than the first shown message; null means the list is empty.
                presenter.loadMore(messageList.size() > 0 ? messageList.get(0).getMessage() : null);
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int firstVisiblePosition;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && firstVisiblePosition == 0) {
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                firstVisiblePosition = mLayoutManager.findFirstVisibleItemPosition();
                int lastVisiblePosition = mLayoutManager.findLastVisibleItemPosition();
                // Keeps the previous value so layout listeners can tell whether the user was at
                // the bottom before a resize.
                if (lastVisiblePosition != mLastVisiblePosition) {
                    mPreLastVisiblePosition = mLastVisiblePosition;
                    mLastVisiblePosition = lastVisiblePosition;
                }
                Logger.debug("nim_layout", "onScrolled:mLastVisiblePosition=" + mLastVisiblePosition);
            }
        });
        mRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int lastVisiblePosition = mLayoutManager.findLastVisibleItemPosition();
                if (lastVisiblePosition != mLastVisiblePosition) {
                    mPreLastVisiblePosition = mLastVisiblePosition;
                    mLastVisiblePosition = lastVisiblePosition;
                }
                Logger.debug("nim_layout", "onLayoutChange:mLastVisiblePosition=" + mLastVisiblePosition);
            }
        });
        mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Logger.debug("nim_layout", "onGlobalLayout");
                ChatActivity activity = ChatActivity.this;
                if (activity != null) {
                    Rect r = new Rect();
                    mRecyclerView.getWindowVisibleDisplayFrame(r);
                    int screenHeight = mRecyclerView.getRootView().getHeight();
                    // Visible window height plus status bar is compared with the root height. A
                    // gap larger than 100dp is taken to mean the soft keyboard is open.
                    int heightDifference = screenHeight - (r.bottom - r.top) - StringUtils2.getStatusBarHeight(activity);
                    if (heightDifference > StringUtils2.dpToPx(100)) {
                        // Uses the position from before the latest change, because the resize has
                        // already updated mLastVisiblePosition. The list scrolls to the bottom
                        // only if the user was already at the last item.
                        if (mAdapter.getItemCount() != 0 && mPreLastVisiblePosition == mAdapter.getItemCount() - 1) {
                            mRecyclerView.smoothScrollToPosition(mAdapter.getItemCount() - 1);
                        }
                    }

                }
            }
        });
        mRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // After any relayout, stays pinned to the newest message only if the last item was
                // visible before the change.
                if (mAdapter.getItemCount() != 0 && mPreLastVisiblePosition == mAdapter.getItemCount() - 1) {
                    mRecyclerView.smoothScrollToPosition(mAdapter.getItemCount() - 1);
                }
            }
        });
        voiceSendingView = (VoiceSendingView) findViewById(R.id.voice_sending);
        // The cached info is used at once when present. Otherwise the callback fills in the name
        // and icon later, in the same way.
        UserInfo userInfo = UserInfoCache.getInstance().getUserInfo(identify, new RequestCallback() {
            private void onUserInfo(NimUserInfo nimUserInfo) {
                mFriendName.setText(nimUserInfo.getName());
                if (!StringUtils2.isEmpty(nimUserInfo.getExtension())) {
                    setHomePageIcon(true, nimUserInfo);
                } else {
                    setHomePageIcon(false, null);
                }
            }

            @Override
            public void onSuccess(Object o) {
                onUserInfo((NimUserInfo) o);
            }

            @Override
            public void onFailed(int i) {

            }

            @Override
            public void onException(Throwable throwable) {

            }
        });
        if (userInfo != null) {
            mFriendName.setText(userInfo.getName());
            if (!StringUtils2.isEmpty(((NimUserInfo) userInfo).getExtension())) {
                setHomePageIcon(true, (NimUserInfo) userInfo);
            } else {
                setHomePageIcon(false, null);
            }
        }
        setUserObserver();
        setBack();
        // Customer service gets a feedback button in place of the home page icon. setHomePageIcon
        // returns early for this session, so later user-info updates cannot replace it.
        if (StringUtils2.isCustomerService(identify)) {
            mHomePage.setImageResource(R.drawable.kefu_feedback);
            mHomePageContainer.setVisibility(View.VISIBLE);
            mHomePageContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FeedbackActivity.start(ChatActivity.this);
                }
            });
            mCanShowMessageStatus = CANNOT_SHOW_NOTIFICATION;
        }
        mSendSmsNotificationContainer = findViewById(R.id.send_sms_notification_container);
        mSendSmsNotificationContainer.setVisibility(View.GONE);
        mSendSmsNotificationText = (TextView) findViewById(R.id.send_sms_notification_text);
        mSendSmsNotificationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before the request so repeated taps cannot send several SMS.
                mSendSmsNotificationText.setClickable(false);
                sendSmsNotification();
            }
        });
    }

    private TextView mSendSmsNotificationText;

    /**
     * Bound to the main looper so delayed banner checks run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mShowSmsNotificationRunnable = new Runnable() {
        @Override
        public void run() {
            // Only CAN shows the banner. UNKNOWN asks the server first, and CANNOT does nothing.
            // Posted on the main looper, so it may touch views directly.
            if (mCanShowMessageStatus == CAN_SHOW_NOTIFICATION) {
                mSendSmsNotificationContainer.setVisibility(View.VISIBLE);
            } else if (mCanShowMessageStatus == UNKNOW_CAN_SHOW_NOTIFICATION) {
                getCanShowSmsNotificationState();
            }
        }
    };

    private void getCanShowSmsNotificationState() {
        HttpManager.getInstance().getApiManagerProxy()
                .querySmsState(UserManager.getInstance().getUserToken(), identify)
                .subscribe(new BaseSubscriber<BaseResult<SmsNotificationState>>() {
                    @Override
                    public void onNext(BaseResult<SmsNotificationState> result) {
                        super.onNext(result);
                        // The server answer may come back later, so the one-minute check is
                        // repeated here. mLastMessageTime may already be 0 if the peer replied or
                        // read the message meanwhile.
                        if (result.getData().isSend_able()) {
                            mCanShowMessageStatus = CAN_SHOW_NOTIFICATION;
                            // 校验距离上一条消息的时间，大于SHOW_SEND_SMS_NOTIFICATION_TIME就显示
                            if (mLastMessageTime != 0 && System.currentTimeMillis() - mLastMessageTime >= SHOW_SEND_SMS_NOTIFICATION_TIME) {
                                mSendSmsNotificationContainer.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });

    }

    private void sendSmsNotification() {
        HttpManager.getInstance().getApiManagerProxy()
                .sendSmsNotification(UserManager.getInstance().getUserToken(), identify)
                .subscribe(new BaseSubscriber<BaseResult>() {
                    @Override
                    public void onNext(BaseResult result) {
                        super.onNext(result);
                        final OneLineTipsDialog dialog = new OneLineTipsDialog(ChatActivity.this);
                        dialog.setTitle("提示");
                        dialog.setTips("已短信提醒该用户查看未读消息");
                        dialog.setSubmitText("我知道了");
                        dialog.setSubmitListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                        // One SMS per screen: the status becomes CANNOT, so no later message can
                        // bring the banner back. The text stays unclickable after success; only
                        // onError makes it clickable again.
                        mLastMessageTime = 0;
                        mCanShowMessageStatus = CANNOT_SHOW_NOTIFICATION;
                        mSendSmsNotificationContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        UiUtils.showToast(ChatActivity.this, "发送短信失败");
                        mSendSmsNotificationText.setClickable(true);
                    }
                });
    }

    public static void navToChat(Context context, String identify) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(INTENT_KEY_IDENTIFY, identify);
        context.startActivity(intent);
    }


    private void sendFile(String sendFilePath) {
        if (sendFilePath != null) {
            File file = new File(sendFilePath);
            if (file.exists()) {
                // 10485760 bytes is 10 × 1024 × 1024, the same 10 MiB limit used for images.
                if (file.length() > 10485760L) {
                    UiUtils.showToast(this, getString(R.string.chat_file_too_large));
                } else {
                    BaseMessage message = new FileMessage(sendFilePath, identify);
                    presenter.sendMessage(message.getMessage());
                }
            } else {
                UiUtils.showToast(this, getString(R.string.chat_file_not_exist));
            }
        }
    }

    private void setBack() {
        back = findViewById(R.id.back_icon_container);
        back.setOnClickListener(new FinishActivityClickListener());
    }

    /**
     * Shows a link to the user's page only when the extension holds a non-empty shop_uuid.
     * Otherwise the icon does nothing when tapped.
     */
    private void setHomePageIcon(boolean show, NimUserInfo nimUserInfo) {
        if (StringUtils2.isCustomerService(identify)) {
            return;
        }
        if (mHomePageContainer == null) {
            return;
        }
        if (show) {
            final String uuid = getUuidFromExtension(nimUserInfo.getExtension());
            mHomePageContainer.setVisibility(View.VISIBLE);
            mHomePageContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!StringUtils2.isEmpty(uuid)) {
                        UserInfoActivity.start(v.getContext(), uuid);
                    }
                }
            });
        } else {
            mHomePageContainer.setVisibility(View.GONE);
            mHomePageContainer.setOnClickListener(null);
        }
    }

    private void setUserObserver() {
        UserInfoCache.getInstance().addUserInfoChangeListener(mOnUsersChangedListener);
        NIMClient.getService(MsgServiceObserve.class)
                .observeMessageReceipt(messageReceiptObserver, true);
    }

    private void showImagePreview(String imagePath) {
        if (imagePath != null) {
            Intent imagePreviewIntent = new Intent(this, ImagePreviewActivity.class);
            imagePreviewIntent.putExtra("path", imagePath);
            startActivityForResult(imagePreviewIntent, IMAGE_PREVIEW);
        }
    }


    @Override
    public void cancelSendVoice(boolean cancel) {
        voiceSendingView.showCancel(cancel);
    }

    @Override
    public void clearAllMessage() {
        messageList.clear();
    }

    @Override
    public void endSendVoice(boolean cancel) {
        voiceSendingView.release();
        voiceSendingView.setVisibility(View.GONE);
        recorder.stopRecording();
        if (cancel) {
            UiUtils.showToast(this, "已取消");
        } else {
            // Recordings under 1,000 ms or over 61,000 ms are rejected. Only the range in between
            // is sent.
            if (recorder.getDuration() < 1000) {
                UiUtils.showToast(this, getResources().getString(R.string.chat_audio_too_short));
            } else if (recorder.getDuration() > 61000) {
                UiUtils.showToast(this, getResources().getString(R.string.chat_audio_too_long));
            } else {
                BaseMessage message = new AudioMessage(recorder.getDuration(), recorder.getFilePath(), identify);
                presenter.sendMessage(message.getMessage());
            }
        }
    }

    /**
     * 获取指定key的大图缓存
     */
    public Bitmap getBitmapCache(String key) {
        // Soft references let the system reclaim large bitmaps under memory pressure. The result
        // is null both when no entry exists and when it was cleared.
        SoftReference<Bitmap> softReference = mBitmapCache.get(key);
        return softReference != null ? softReference.get() : null;
    }

    /**
     * 获取指定key的 bitmap size 缓存
     */
    public Point getBitmapSizeCache(String key) {
        // Sizes are kept with strong references, so they outlast the bitmaps that may be
        // reclaimed.
        return mBitmapSizeCache.get(key);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // The photo is written to mImagePath by the camera. fileUri is only set once
                // sendPhoto has prepared that file.
                if (fileUri != null) {
                    showImagePreview(mImagePath);
                }
            }
        } else if (requestCode == IMAGE_STORE) {
            if (resultCode == RESULT_OK && data != null) {
                Uri uri = data.getData();
                String filePath = FileNameUtils.getPath(this, uri);
                showImagePreview(filePath);
            }
        } else if (requestCode == FILE_CODE) {
            if (resultCode == RESULT_OK) {
                String filePath = FileNameUtils.getPath(this, data.getData());
                sendFile(filePath);
            }
        } else if (requestCode == IMAGE_PREVIEW) {
            if (resultCode == RESULT_OK) {
                boolean isOri = data.getBooleanExtra("isOri", false);
                String path = data.getStringExtra("path");
                File file = new File(path);
                if (file.exists() && file.length() > 0) {
                    if (file.length() > 10485760L) {
                        UiUtils.showToast(this, getString(R.string.chat_file_too_large));
                    } else {
                        BaseMessage message = new ImageMessage(path, isOri, identify);
                        presenter.sendMessage(message.getMessage());
                    }
                } else {
                    UiUtils.showToast(this, getString(R.string.chat_file_not_exist));
                }
            }
        } else if (requestCode == CHOOSE_IMAGES) {
            if (data != null) {
                ArrayList<ImageOrVideo> images = data.getParcelableArrayListExtra("selected_images");
                if (!ListUtils.isEmpty(images)) {
                    for (ImageOrVideo i : images) {
                        String path = i.getPath();
                        File file = new File(path);
                        if (file.exists() && file.length() > 0) {
                            if (file.length() > 10485760L) {
                                UiUtils.showToast(this, getString(R.string.chat_file_too_large));
                            } else {
                                BaseMessage message = new ImageMessage(path, false, identify);
                                presenter.sendMessage(message.getMessage());
                            }
                        } else {
                            UiUtils.showToast(this, getString(R.string.chat_file_not_exist));
                        }
                    }
                }

            }
        } else if (requestCode == VIDEO_RECORD) {
            if (resultCode == RESULT_OK) {
                String videoPath = data.getStringExtra("videoPath");
                String coverPath = data.getStringExtra("coverPath");
                long duration = data.getLongExtra("duration", 0);
                BaseMessage message = new VideoMessage(videoPath, coverPath, duration, identify);
                presenter.sendMessage(message.getMessage());
            }
        } else if (requestCode == RECORD_VIDEO) {
            if (data != null) {
                // Sends after a 34 ms delay, not inside the result callback.
                mRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendVideo(mVideoFileName);
                    }
                }, 34);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final BaseMessage message = messageList.get(info.position);
        switch (item.getItemId()) {
            case 1:
                message.deleteHistory();
                // Ids 1, 2 and 3 match the menu items added in onCreateContextMenu.
                messageList.remove(info.position);
                mAdapter.notifyDataSetChanged();
                break;
            case 2:
                // The failed entry is removed first. A successful send adds the message again
                // through onSendMessageSuccess.
                messageList.remove(message);
                presenter.sendMessage(message.getMessage());
                break;
            case 3:
                message.download(this, null);
                break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        fixFocusedViewLeak(EvroLio.application);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // The intent is read before the presenter is built, because it needs identify. The
        // presenter is built before initView, because ChatAdapter takes it.
        getIntentData();
        presenter = new ChatPresenter(this, identify);
        initView();
        presenter.start();
        mStatusBarSetter = ImmersiveStatusBar.create(this, true);
        // Customer-service sessions also load recent history at start.
        if (StringUtils2.isCustomerService(identify)) {
            presenter.loadRecent();
        }
    }



    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        BaseMessage message = messageList.get(adapterContextMenuInfo.position);
        menu.add(0, 1, 0, getString(R.string.chat_del));
        if (message.isFailed()) {
            menu.add(0, 2, 0, getString(R.string.chat_resend));
        }
        if (message instanceof ImageMessage) {
            menu.add(0, 3, 0, getString(R.string.chat_save));
        } else if (message instanceof FileMessage) {
            menu.add(0, 3, 0, getString(R.string.chat_save));
        }
    }

    @Override
    protected void onDestroy() {
        // Mirrors setUserObserver: the same listener and receipt observer are removed, with false
        // to unregister.
        UserInfoCache.getInstance().removeUserInfoChangeListener(mOnUsersChangedListener);
        NIMClient.getService(MsgServiceObserve.class)
                .observeMessageReceipt(messageReceiptObserver, false);
        mAdapter.unregisterListener();
        // Removes a pending banner check so it cannot touch views after the screen is gone.
        mHandler.removeCallbacks(mShowSmsNotificationRunnable);
        super.onDestroy();
        presenter.destroy();
    }

    /**
     * 重新读取Intent并初始化界面
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is stored first so getIntentData reads it and not the old one.
        setIntent(intent);
        presenter.destroy();
        UserInfoCache.getInstance().removeUserInfoChangeListener(mOnUsersChangedListener);
        NIMClient.getService(MsgServiceObserve.class)
                .observeMessageReceipt(messageReceiptObserver, false);
        getIntentData();
        presenter = new ChatPresenter(this, identify);
        initView();
        presenter.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
        AudioPlayer.getInstance().stop();
        // While paused, no session is marked as open, so the SDK treats this chat as not on
        // screen.
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);

    }

    @Override
    protected void onResume() {
        super.onResume();
        mStatusBarSetter.apply();
        // Marks this peer-to-peer session as the one on screen while the activity is visible.
        NIMClient.getService(MsgService.class).setChattingAccount(identify, SessionTypeEnum.P2P);
    }

    @Override
    public void onSendMessageFail(int code, IMMessage message) {

    }

    @Override
    public void onSendMessageSuccess(IMMessage message) {
        showMessage(message);
    }

    /**
     * 添加指定key的大图缓存
     */
    public void putBitmapCache(String key, Bitmap bitmap) {
        mBitmapCache.put(key, new SoftReference<>(bitmap));
    }

    /**
     * 添加指定key的大图 size 缓存
     */
    public void putBitmapSizeCache(String key, Point size) {
        mBitmapSizeCache.put(key, size);
    }

    @Override
    public void recordVideo() {
        // The file name comes from the current time to the second. Two recordings started in the
        // same second share a name.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String filename = sdf.format(new Date());
        filename += ".mp4";
        File cacheDir = null;
        // Falls back to internal storage when the SD card is unavailable or has no external cache
        // dir.
        if (FileNameUtils.isSdCardAvailable()) {
            cacheDir = EvroLio.application.getExternalCacheDir();
        }
        if (cacheDir == null) {
            cacheDir = EvroLio.application.getFilesDir();
        }
        String path = cacheDir + "/" + filename;
        mVideoFileName = filename;
        RecordVideoActivity.start(this, path, RECORD_VIDEO);
    }

    public void resend(final IMMessage message) {
        presenter.resendMessage(message);
    }

    @Override
    public void sendFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        startActivityForResult(intent, FILE_CODE);
    }

    @Override
    public void sendImage() {
        ChooseImageAndVideoActivity.startForResult(this, null, 9, ChooseImageAndVideoActivity.CHOOSE_TYPE_IMAGE, CHOOSE_IMAGES);
    }

    @Override
    public void sendPhoto() {
        Intent intent = new Intent();

        // 拍照命令
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

        // Every capture reuses one file, deleting and recreating it first, so only the latest
        // photo is kept.
        File tempFile = new File(getExternalCacheDir(), "images");
        File imageFile = new File(tempFile, "user_avatar.jpg");
        try {
            if (!tempFile.exists()) {
                tempFile.mkdirs();
            }
            if (imageFile.exists()) {
                imageFile.delete();
            }
            imageFile.createNewFile();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        mImagePath = imageFile.getAbsolutePath();
        // 判断版本
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            // 如果在Android7.0以下,使用原来的方法
            fileUri = Uri.fromFile(imageFile);
        } else {
            // 如果是7.0
            fileUri = FileProvider.getUriForFile(ChatActivity.this, EvroLio.application.getApplicationInfo().processName + ".fileprovider", imageFile);
        }
        // 指定照片保存路径
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);


        // The camera app needs write access to fill the shared file, and read access is granted
        // with it.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    @Override
    public void sendText() {
        BaseMessage message = new TextMessage(input.getText(), identify);
        presenter.sendMessage(message.getMessage());
        // The input is cleared only after the message has been handed to the presenter.
        input.setText("");
    }

    @Override
    public void sendVideo(String videoPath) {
        BaseMessage message = new VideoMessage(videoPath, identify);
        presenter.sendMessage(message.getMessage());
    }

    @Override
    public void sending() {

    }

    @Override
    public void setVoiceCountDown(int downTime) {
        voiceSendingView.setCountDown(downTime);
    }

    public void showImages(ImageMessage current) {
        final ImageViewerDialog imageViewerDialog = new ImageViewerDialog(this);
        imageViewerDialog.setImages(mImageMessages);
        UiUtils.setupTransparentDialog(imageViewerDialog);
        getImageList();
        imageViewerDialog.showImage(current);
    }

    @Override
    public void showMessage(IMMessage message) {
        // Null means refresh only, with nothing added.
        if (message == null) {
            mAdapter.notifyDataSetChanged();
        } else {
            if (!StringUtils2.isEmpty(message.getFromAccount())) {
                // Tracks my own messages that the peer has not read. Only the first such message
                // after a reset sets mLastMessageTime, so the one-minute wait counts from the
                // oldest unread message. Customer-service sessions are CANNOT from the start, so
                // their banner is never scheduled here.
                if (!message.getFromAccount().equals(identify) && !message.isRemoteRead() && message.getStatus() != MsgStatusEnum.read) {
                    if (mLastMessageTime == 0) {
                        //这里要校验时间，如果大于SHOW_SEND_SMS_NOTIFICATION_TIME就立即显示，小于就在SHOW_SEND_SMS_NOTIFICATION_TIME后显示
                        mLastMessageTime = message.getTime();
                        if (mCanShowMessageStatus != CANNOT_SHOW_NOTIFICATION) {
                            if (System.currentTimeMillis() - mLastMessageTime >= SHOW_SEND_SMS_NOTIFICATION_TIME) {
                                mShowSmsNotificationRunnable.run();
                            } else {
                                // Waits only for the rest of the minute. For example, a message
                                // sent 20,000 ms ago gives a delay of 60,000 - 20,000 = 40,000 ms.
                                mHandler.postDelayed(mShowSmsNotificationRunnable, SHOW_SEND_SMS_NOTIFICATION_TIME - (System.currentTimeMillis() - mLastMessageTime));
                            }
                        }
                    }
                } else if (message.getFromAccount().equals(identify)) {
                    if (mLastMessageTime != 0) {
                        mLastMessageTime = 0;
                        mHandler.removeCallbacks(mShowSmsNotificationRunnable);
                        if (mSendSmsNotificationContainer.getVisibility() == View.VISIBLE) {
                            mSendSmsNotificationContainer.setVisibility(View.GONE);
                        }
                    }
                }

            }

            BaseMessage baseMessage = MessageFactory.create(message);
            if (baseMessage != null) {
                if (messageList.size() == 0) {
                    baseMessage.checkExpiry(null);
                } else {
                    // A new message checks its expiry against the current last message, or against
                    // null when it is the first.
                    baseMessage.checkExpiry(messageList.get(messageList.size() - 1).getMessage());
                }
                messageList.add(baseMessage);
                mAdapter.notifyDataSetChanged();
                mLayoutManager.scrollToPosition(messageList.size() - 1);
                Logger.debug("nim_message", "showMessage");
            }
        }
    }

    @Override
    public void showMessage(List<IMMessage> iMMessages) {
        mSwipeRefreshLayout.setRefreshing(false);
        if (!ListUtils.isEmpty(iMMessages)) {
            IMMessage preMessage = null;
            Iterator<IMMessage> iterator = iMMessages.iterator();
            // Drops only adjacent entries with the same time and uuid. A duplicate that is not
            // next to its twin is kept.
            while (iterator.hasNext()) {
                IMMessage message = iterator.next();
                if (preMessage != null) {
                    if (preMessage.getTime() == message.getTime()) {
                        if ((preMessage.getUuid() == null && message.getUuid() == null) || preMessage.getUuid().equals(message.getUuid())) {
                            iterator.remove();
                            preMessage = message;
                            continue;
                        }
                    }
                }
                preMessage = message;
            }
            // Only runs on the first load, while the list is empty and no timer is tracked. Later
            // pages are older history and must not restart the wait.
            if (ListUtils.isEmpty(messageList) && mLastMessageTime == 0 && !ListUtils.isEmpty(iMMessages)) {
                // 记录列表开头连续的对方未读消息中最后一条的时间
                for (IMMessage message : iMMessages) {
                    if (!message.getFromAccount().equals(identify) && !message.isRemoteRead() && message.getStatus() != MsgStatusEnum.read) {
                        mLastMessageTime = message.getTime();
                    } else {
                        break;
                    }
                }
            }
            // This branch does not check mCanShowMessageStatus; the runnable does. A CANNOT state
            // makes the scheduled run a no-op.
            if (mLastMessageTime != 0) {
                if (System.currentTimeMillis() - mLastMessageTime >= SHOW_SEND_SMS_NOTIFICATION_TIME) {
                    mShowSmsNotificationRunnable.run();
                } else {
                    mHandler.postDelayed(mShowSmsNotificationRunnable, SHOW_SEND_SMS_NOTIFICATION_TIME - (System.currentTimeMillis() - mLastMessageTime));
                }
            }
            int addMessageCount = 0;
            for (int i = 0; i < iMMessages.size(); i++) {
                BaseMessage baseMessage = MessageFactory.create(iMMessages.get(i));
                if (baseMessage != null) {
                    addMessageCount++;
                    if (!(iMMessages instanceof CustomerService)) {
                        // Inserting each message at index 0 reverses the newest-first batch. This
                        // keeps messageList ordered oldest to newest, with the older page in front
                        // of what was already shown.
                        messageList.add(0, baseMessage);
                    }
                }
            }
            // Every message's expiry is checked again against its predecessor. Prepending changes
            // the predecessor of the first previously shown message, and the first item always
            // gets null.
            for (int i = 0; i < messageList.size(); i++) {
                BaseMessage message = messageList.get(i);
                if (i != 0) {
                    message.checkExpiry(messageList.get(i - 1).getMessage());
                } else {
                    message.checkExpiry(null);
                }
            }
            mAdapter.notifyDataSetChanged();
            mLayoutManager.scrollToPositionWithOffset(addMessageCount, 100);
        }
    }

    @Override
    public void startSendVoice() {
        voiceSendingView.setVisibility(View.VISIBLE);
        voiceSendingView.showRecording();
        recorder.startRecording();
    }

    @Override
    public void videoAction() {

    }


    /**
     * 个人信息数据源变化通知回调接口
     */
    private UserInfoCache.UserInfoChangeListener mOnUsersChangedListener = new UserInfoCache.UserInfoChangeListener() {


        @Override
        public void onUserInfoChanged(List<NimUserInfo> users) {
            for (NimUserInfo nimUserInfo : users) {
                if (nimUserInfo.getAccount().equals(identify)) {
                    mFriendName.setText(nimUserInfo.getName());
                    if (!StringUtils2.isEmpty(nimUserInfo.getExtension())) {
                        setHomePageIcon(true, nimUserInfo);
                    } else {
                        setHomePageIcon(false, null);
                    }
                }
            }
        }
    };
    private Observer<List<MessageReceipt>> messageReceiptObserver = new Observer<List<MessageReceipt>>() {

        @Override
        public void onEvent(List<MessageReceipt> messageReceipts) {
            // An empty message list skips receipt handling, including the banner reset.
            if (!ListUtils.isEmpty(messageReceipts) && !ListUtils.isEmpty(messageList)) {
                // 找到这组回执中最晚的已读时间
                long lastRead = 0;
                for (MessageReceipt messageReceipt : messageReceipts) {
                    // Keeps the latest read time in the batch. Every message up to that time is
                    // then marked read.
                    lastRead = lastRead < messageReceipt.getTime() ? messageReceipt.getTime() : lastRead;
                }
                if (mLastMessageTime != 0) {
                    // The peer has read at least up to my oldest unread message, so the pending
                    // banner is no longer needed.
                    if (lastRead >= mLastMessageTime) {
                        mLastMessageTime = 0;
                        mHandler.removeCallbacks(mShowSmsNotificationRunnable);
                        if (mSendSmsNotificationContainer.getVisibility() == View.VISIBLE) {
                            mSendSmsNotificationContainer.setVisibility(View.GONE);
                        }
                    }
                }
                mAdapter.markReadBefore(lastRead);

            }
        }
    };
}
