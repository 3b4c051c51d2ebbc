/*
 * Shows a settings screen whose rows depend on login state. bindData shows or hides the
 * account-only rows and swaps the labels and click targets of the agreement and about rows. It
 * runs again on each LoginEvent from EventBus, which is registered in onCreate and unregistered in
 * onDestroy. Cache clearing runs on an io scheduler and updates the size label back on the main
 * thread. The customer service list is fetched at creation and kept in mCustomerServiceList for
 * the chat row. The version check compares server version codes. The push switch toggles the cloud
 * push channel and keeps the result through savePushState.
 */
package com.evrolio.android.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.squareup.picasso.Picasso;
import com.evrolio.android.R;
import com.evrolio.android.application.EvroLio;
import com.evrolio.android.event.login.LoginEvent;
import com.evrolio.android.login.AccountManager;
import com.evrolio.android.login.AccountObserver;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.UrlManager;
import com.evrolio.android.network.error.IgnoreException;
import com.evrolio.android.network.result.AppVersionInfoWrapper;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.CustomerService;
import com.evrolio.android.network.subscriber.BaseSubscriber;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.network.subscriber.SimpleSubscriber;
import com.evrolio.android.nim.ui.activity.ChatActivity;
import com.evrolio.android.storage.PreferencesFactory;
import com.evrolio.android.ui.dialog.OneLineTipsDialog;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.ui.util.LoadingManager;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.FileNameUtils;

import rx.Subscriber;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingActivity extends BaseTitleActivity {

    private View mUserContainer;
    private View mUserDivider;
    private TextView mUserAgreement;
    private TextView mAboutUs;
    private View mCheckAppVersion;
    private View mCheckAppVersionDivider;
    private TextView mNewNotification;
    private View mNewNotificationDivider;
    private TextView mFeedback;
    private View mFeedbackDivider;
    private TextView mUserLogout;
    private ImageView mUserAvatar;
    private TextView mUserName;
    private TextView mUserPhone;
    private TextView mAccountAndSecure;
    private View mAccountAndSecureDivider;
    private View mClearCacheContainer;
    private Switch mPushSwitch;
    /**
     * Set around the setChecked calls that undo a failed toggle, so the change listener returns
     * early instead of sending another push channel request.
     */
    private boolean mRevertingPush = false;
    private TextView mInviteFriend;
    private View mInviteFriendDivider;
    /**
     * Set when the logout row opens the login screen while logged out. onResume reads it and
     * clears it to decide whether to close this screen.
     */
    private boolean mGoToLogin = false;
    private TextView mOnlineCustomService;
    private View mOnlineCustomServiceDivider;
    /**
     * Filled by getCustomerServiceList and null until the first successful fetch. Only the first
     * entry is used: its accid becomes the identify extra for ChatActivity.
     */
    private List<CustomerService> mCustomerServiceList;
    private TextView mClearCacheSize;
    private View mUserAgreementBigDivider;
    private View mUserAgreementDivider;
    private TextView mUserHelp;

    /**
     * Adds the sizes of the internal and external cache directories as
     * FileNameUtils.getDirectorySize reports them. The sum feeds the clear-cache label after
     * FileNameUtils.formatSize formats it.
     */
    public long getCacheSize() {
        return FileNameUtils.getDirectorySize(getCacheDir()) + FileNameUtils.getDirectorySize(getExternalCacheDir());
    }

    /**
     * A new confirmation dialog is built on each click. Submitting it starts the clearing job, and
     * the dialog itself only collects the confirmation.
     */
    private Dialog createClearCacheDialog() {
        final OneLineTipsDialog dialog = new OneLineTipsDialog(this);
        dialog.setTitle("提示").setTips("是否清除缓存？")
                .setSubmitText("确定")
                .setSubmitListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The loading indicator is shown before the dialog closes. It is hidden in
                        // both onNext and onError, so it does not stay up when clearing throws.
                        LoadingManager.getInstance().show(SettingActivity.this);
                        dialog.dismiss();
                        // Both cache directories and the default preferences are cleared in one
                        // job on Schedulers.io(). observeOn then moves the result to the main
                        // thread, where the label and toast can be updated. A single onNext marks
                        // that all three steps finished.
                        rx.Observable.create(new rx.Observable.OnSubscribe<Object>() {
                            @Override
                            public void call(Subscriber<? super Object> subscriber) {
                                FileNameUtils.clearDirectory(getCacheDir().getAbsolutePath(), false);
                                FileNameUtils.clearDirectory(getExternalCacheDir().getAbsolutePath(), false);
                                PreferencesFactory.createDefaultPreferences().clear();
                                subscriber.onNext(null);
                            }
                        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new SimpleSubscriber<Object>() {
                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                LoadingManager.getInstance().dismiss(SettingActivity.this);
                            }

                            @Override
                            public void onNext(Object o) {
                                LoadingManager.getInstance().dismiss(SettingActivity.this);
                                // The directories are measured again instead of the label being
                                // set to zero, so anything still present after clearing is
                                // counted.
                                mClearCacheSize.setText(FileNameUtils.formatSize(getCacheSize()));
                                UiUtils.showToast(SettingActivity.this, "清除成功");
                            }
                        });
                    }
                });
        return dialog;
    }


    /**
     * Fetches the customer service list and stores it. With openList false, as called from
     * onCreate, it only caches the list. With openList true, as called from the chat row when
     * nothing is cached, it also opens ChatActivity for the first entry, or shows a failure toast
     * on error. A null or empty list opens nothing.
     */
    private void getCustomerServiceList(final boolean openList) {
        HttpManager.getInstance().getApiManagerProxy().getCustomerServiceList().subscribe(new LifecycleSubscriber<BaseResult<List<CustomerService>>>(this) {
            @Override
            public void onNext(BaseResult<List<CustomerService>> result) {
                super.onNext(result);
                mCustomerServiceList = result.getData();
                if (openList && mCustomerServiceList != null && mCustomerServiceList.size() > 0) {
                    Intent intent = new Intent(SettingActivity.this, ChatActivity.class);
                    intent.putExtra("identify", mCustomerServiceList.get(0).getAccid());
                    startActivity(intent);
                }
            }

            @Override
            public void onError(Throwable e) {
                // The caught error is replaced by an IgnoreException before the base subscriber
                // handles it. The only feedback to the user is the toast below, and only when the
                // user asked to open the list.
                super.onError(new IgnoreException());
                if (openList) {
                    UiUtils.showToast(SettingActivity.this, R.string.get_custom_fail_tips);
                }
            }
        });

    }

    /**
     * Reads this package's versionCode and sends it to the version API. The reply has current and
     * latest entries. If the current code is lower, for example 12 against 15, NewVersionActivity
     * starts with the whole reply; if they are equal or current is higher, a toast says the app is
     * already up to date. NameNotFoundException can only come from getPackageInfo, and it is just
     * printed.
     */
    private void getVersionInfo() {
        PackageManager manager = getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
            // info is non-null here, because getPackageInfo either returns a value or throws into
            // the catch below.
            HttpManager.getInstance().getApiManagerProxy().getVersionInfo(info.versionCode).subscribe(new BaseSubscriber<BaseResult<AppVersionInfoWrapper>>() {
                @Override
                public void onNext(BaseResult<AppVersionInfoWrapper> result) {
                    super.onNext(result);
                    // getData(), getCurrent() and getLatest() are used without null checks, so the
                    // reply must carry both version entries.
                    int currentVersionCode = result.getData().getCurrent().getVersion_code();
                    int latestVersionCode = result.getData().getLatest().getVersion_code();
                    if (currentVersionCode < latestVersionCode) {
                        NewVersionActivity.start(result.getData());
                    } else {
                        UiUtils.showToast(SettingActivity.this, "已是最新版本");
                    }
                }


                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setTitle();
        initView();
        bindData();
        // Registering after initView and bindData means any LoginEvent delivered to onMessage
        // finds all views already bound.
        EventBus.getDefault().register(this);
        // Loads the customer service list in the background so the chat row can open at once.
        // Nothing is shown on failure because openList is false.
        getCustomerServiceList(false);
    }

    /**
     * Both branches set the same rows and dividers, so bindData can run again on any login change
     * and fully replace the previous state. The help, cache and push rows are left as laid out.
     * When logged out, the account-only rows are hidden and the logout row becomes a
     * register/login entry. The agreement and about rows also swap labels and targets, and the big
     * divider is shown instead of the thin one.
     */
    private void bindData() {
        if (!UserManager.getInstance().isLoggedIn()) {
            mUserLogout.setText("注册/登录");
            mUserContainer.setVisibility(View.GONE);
            mUserDivider.setVisibility(View.GONE);
            mAccountAndSecure.setVisibility(View.GONE);
            mAccountAndSecureDivider.setVisibility(View.GONE);
            mNewNotification.setVisibility(View.GONE);
            mNewNotificationDivider.setVisibility(View.GONE);
            mInviteFriend.setVisibility(View.GONE);
            mInviteFriendDivider.setVisibility(View.GONE);
            mFeedback.setVisibility(View.GONE);
            mFeedbackDivider.setVisibility(View.GONE);
            mOnlineCustomService.setVisibility(View.GONE);
            mOnlineCustomServiceDivider.setVisibility(View.GONE);
            mCheckAppVersion.setVisibility(View.GONE);
            mCheckAppVersionDivider.setVisibility(View.GONE);
            mUserAgreementBigDivider.setVisibility(View.VISIBLE);
            mUserAgreementDivider.setVisibility(View.GONE);
            mUserAgreement.setText("关于我们");
            mUserAgreement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AboutActivity.start(SettingActivity.this);
                }
            });
            mAboutUs.setText("用户协议");
            mAboutUs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebActivity.start(SettingActivity.this, UrlManager.USER_AGREEMENT);
                }
            });
        } else {
            mUserLogout.setText(R.string.logout_string);
            mUserContainer.setVisibility(View.VISIBLE);
            mUserDivider.setVisibility(View.VISIBLE);
            mAccountAndSecure.setVisibility(View.VISIBLE);
            mAccountAndSecureDivider.setVisibility(View.VISIBLE);
            mNewNotification.setVisibility(View.VISIBLE);
            mNewNotificationDivider.setVisibility(View.VISIBLE);
            mInviteFriend.setVisibility(View.VISIBLE);
            mInviteFriendDivider.setVisibility(View.VISIBLE);
            mFeedback.setVisibility(View.VISIBLE);
            mFeedbackDivider.setVisibility(View.VISIBLE);
            mOnlineCustomService.setVisibility(View.VISIBLE);
            mOnlineCustomServiceDivider.setVisibility(View.VISIBLE);
            mCheckAppVersion.setVisibility(View.VISIBLE);
            mCheckAppVersionDivider.setVisibility(View.VISIBLE);
            // Picasso shows the default avatar until the user's face image loads.
            Picasso.with(this).load(UserManager.getInstance().getFace()).placeholder(R.drawable.user_default_avatar).into(mUserAvatar);
            mUserName.setText(UserManager.getInstance().getNickname());
            mUserPhone.setText("账号：" + UserManager.getInstance().getMobile());
            mUserAgreementBigDivider.setVisibility(View.GONE);
            mUserAgreementDivider.setVisibility(View.VISIBLE);
            mUserAgreement.setText("用户协议");
            mUserAgreement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebActivity.start(SettingActivity.this, UrlManager.USER_AGREEMENT);
                }
            });
            mAboutUs.setText("关于我们");
            mAboutUs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AboutActivity.start(SettingActivity.this);
                }
            });
        }
    }


    /**
     * Runs on the main thread because bindData changes views. It refreshes the rows on every
     * posted login event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(LoginEvent event) {
        bindData();
    }

    /**
     * Handles the return from the login screen that the logout row opened. If login succeeded,
     * this screen closes; if not, the flag is cleared and the logged-out layout stays.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mGoToLogin) {
            if (UserManager.getInstance().isLoggedIn()) {
                mGoToLogin = false;
                finish();
            } else {
                mGoToLogin = false;
            }
        }
    }

    private AccountObserver mOnLoginStateChangedListener = new AccountObserver() {
    };

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initView() {
        mUserContainer = findViewById(R.id.user_info_container);
        mUserContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserDataActivity.start(SettingActivity.this);
            }
        });
        mUserAvatar = (ImageView) findViewById(R.id.user_avatar);
        mUserName = (TextView) findViewById(R.id.user_name);
        mUserPhone = (TextView) findViewById(R.id.user_phone_number);
        mUserDivider = findViewById(R.id.user_info_divider);
        mInviteFriend = (TextView) findViewById(R.id.invite_friend);
        mInviteFriendDivider = findViewById(R.id.invite_friend_divider);
        mInviteFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InviteFriendActivity.start(SettingActivity.this, false, false);
            }
        });
        mFeedback = (TextView) findViewById(R.id.setting_feedback);
        mFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackActivity.start(SettingActivity.this);
            }
        });
        mFeedbackDivider = findViewById(R.id.setting_feedback_divider);
        mUserLogout = (TextView) findViewById(R.id.user_logout);
        // When logged in, this logs out and closes the screen. When logged out, it opens the login
        // screen and sets mGoToLogin so onResume can react when the user comes back.
        mUserLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance().isLoggedIn()) {
                    AccountManager.getInstance().logout(true);
                    finish();
                } else {
                    mGoToLogin = true;
                    NewLoginActivity.start(SettingActivity.this, false, -1);
                }
            }
        });
        mPushSwitch = (Switch) findViewById(R.id.push_switch);
        // The initial state comes from EvroLio.pushEnabled. It is set before the listener is
        // attached, so this call does not send a push request.
        mPushSwitch.setChecked(EvroLio.pushEnabled);
        mPushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mRevertingPush) {
                    return;
                }
                // The switch stays unclickable until the push service calls back, so the user
                // cannot start a second request while one is pending.
                mPushSwitch.setClickable(false);
                if (isChecked) {
                    PushServiceFactory.getCloudPushService().turnOnPushChannel(new CommonCallback() {
                        @Override
                        public void onSuccess(String response) {
                            // Each outcome is posted with runOnUiThread because it touches the
                            // switch and shows a toast.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mPushSwitch.setClickable(true);
                                    UiUtils.showToast(SettingActivity.this, "开启推送成功");
                                    savePushState(true);
                                }
                            });
                        }

                        @Override
                        public void onFailed(String errorCode, String errorMessage) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mPushSwitch.setClickable(true);
                                    UiUtils.showToast(SettingActivity.this, "开启推送失败，请稍后再试");
                                    // On failure the switch goes back to unchecked while
                                    // mRevertingPush is set, so the listener ignores this change.
                                    // The saved push state is left as it was.
                                    mRevertingPush = true;
                                    mPushSwitch.setChecked(false);
                                    mRevertingPush = false;
                                }
                            });

                        }
                    });
                } else {
                    // Turning off mirrors turning on: success saves false, and failure puts the
                    // switch back to checked.
                    PushServiceFactory.getCloudPushService().turnOffPushChannel(new CommonCallback() {
                        @Override
                        public void onSuccess(String s) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mPushSwitch.setClickable(true);
                                    UiUtils.showToast(SettingActivity.this, "关闭推送成功");
                                    savePushState(false);
                                }
                            });
                        }

                        @Override
                        public void onFailed(String s, String s1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mPushSwitch.setClickable(true);
                                    UiUtils.showToast(SettingActivity.this, "关闭推送失败，请稍后再试");
                                    mRevertingPush = true;
                                    mPushSwitch.setChecked(true);
                                    mRevertingPush = false;
                                }
                            });

                        }
                    });
                }
            }
        });
        mAccountAndSecure = (TextView) findViewById(R.id.account_and_secure);
        mAccountAndSecure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SecureActivity.start(SettingActivity.this);
            }
        });
        mAccountAndSecureDivider = findViewById(R.id.account_and_secure_divider);
        mNewNotification = (TextView) findViewById(R.id.new_push_message_notification);
        mNewNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PushSettingActivity.start(SettingActivity.this);
            }
        });
        mNewNotificationDivider = findViewById(R.id.new_push_message_notification_divider);
        mCheckAppVersion = findViewById(R.id.check_app_version);
        mCheckAppVersionDivider = findViewById(R.id.check_app_version_divider);
        mCheckAppVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVersionInfo();
            }
        });
        mOnlineCustomService = (TextView) findViewById(R.id.online_custom_service);
        mOnlineCustomServiceDivider = findViewById(R.id.online_custom_service_divider);
        mClearCacheContainer = findViewById(R.id.clear_cache_container);
        mClearCacheSize = (TextView) findViewById(R.id.clear_cache_size);
        // The size label is computed synchronously while the views are built, by walking both
        // cache directories.
        mClearCacheSize.setText(FileNameUtils.formatSize(getCacheSize()));
        mClearCacheContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createClearCacheDialog().show();
            }
        });
        mOnlineCustomService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the cached list if the background fetch has already filled it. Otherwise it
                // fetches again with openList true, so the chat opens when the data arrives or a
                // failure toast appears.
                if (mCustomerServiceList != null && mCustomerServiceList.size() > 0) {
                    Intent intent = new Intent(SettingActivity.this, ChatActivity.class);
                    intent.putExtra("identify", mCustomerServiceList.get(0).getAccid());
                    startActivity(intent);
                } else {
                    getCustomerServiceList(true);
                }
            }
        });
        // bindData sets this listener and the agreement listener again right after initView in
        // onCreate, so the click targets in effect are the ones chosen for the current login
        // state.
        mAboutUs = (TextView) findViewById(R.id.about_us);
        mAboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutActivity.start(SettingActivity.this);
            }
        });
        mUserAgreement = (TextView) findViewById(R.id.user_agreement);
        mUserAgreementDivider = findViewById(R.id.user_agreement_divider);
        mUserAgreementBigDivider = findViewById(R.id.user_agreement_big_divider);
        mUserAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.start(SettingActivity.this, UrlManager.USER_AGREEMENT);
            }
        });
        mUserHelp = (TextView) findViewById(R.id.user_help);
        mUserHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.start(SettingActivity.this, UrlManager.HELP_PAGE);
            }
        });
    }

    /**
     * Keeps EvroLio.pushEnabled and the "push_state" entry in the "xuangshangbei" preferences
     * equal. Write both whenever the push state changes.
     */
    private void savePushState(boolean i) {
        // The field and the preference are written only from the push success callbacks, after the
        // service reports that the change worked.
        EvroLio.pushEnabled = i;
        getSharedPreferences("xuangshangbei", MODE_PRIVATE).edit().putBoolean("push_state", i).apply();
    }

    private void setTitle() {
        setLeftText(R.string.setting_title);
        setIcon(1);
        setIconClickListener(new FinishActivityClickListener());
    }

    /**
     * Starts the settings screen with no extras; the screen gets its state from UserManager and
     * EvroLio.pushEnabled.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }
}
