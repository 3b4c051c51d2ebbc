/*
 * Shows the shop's contact number and a switch that controls whether it is displayed. onCreate
 * wires the views and calls getPhoneInfo, which moves a LoadingStateSwitcher between the loading
 * and failure views; the failure view offers a reload. On success the result is kept in
 * mPhoneInfo, and bindData fills in the switch and number before it attaches any listener. Tapping
 * the number opens a dialog that starts EditShopTelephoneActivity for a result, as telephone or
 * mobile. onActivityResult stores the number that comes back. Toggling the switch sends the
 * display flag to the server, and the switch is locked while that request is pending and reverted
 * if it fails.
 */
package com.evrolio.android.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.ShopPhoneInfo;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.ui.listener.EmptyClickListener;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.ui.util.LoadingStateSwitcher;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.ui.widget.LoadingProgressView;
import com.evrolio.android.util.StringUtils2;

public class EditShopPhoneActivity extends BaseTitleActivity {

    /**
     * onActivityResult does not check which of these two request codes came back.
     */
    private static final int REQUEST_CODE_MOBILE = 0x1001;
    private static final int REQUEST_CODE_TELEPHONE = 0x1002;
    private View mPhoneNumberContainer;
    private TextView mPhoneText;
    private SwitchCompat mSwitchCompat;
    private LoadingProgressView mLoadingProgressView;
    private View mLoadFail;
    private View mReloadData;
    private LoadingStateSwitcher mStateViewManager;

    /**
     * Stays null until getPhoneInfo succeeds. The switch listener and the number click listener
     * that read it are attached only in bindData.
     */
    private ShopPhoneInfo mPhoneInfo = null;

    /**
     * Bound to the main looper, so the delayed switch revert runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public static void start(Context context) {
        Intent intent = new Intent(context, EditShopPhoneActivity.class);
        context.startActivity(intent);
    }

    /**
     * 获取门店联系电话信息
     */
    private void getPhoneInfo() {
        // The reload button in the failure view calls this method again, which restarts the
        // loading state.
        mStateViewManager.showState(mLoadingProgressView);
        HttpManager.getInstance().getApiManagerProxy().getShopPhoneInfo(UserManager.getInstance().getUserToken())
                .subscribe(new LifecycleSubscriber<BaseResult<ShopPhoneInfo>>(this) {
                    @Override
                    public void onNext(BaseResult<ShopPhoneInfo> result) {
                        super.onNext(result);
                        // Passing null moves the switcher out of the loading view before the data
                        // is bound.
                        mStateViewManager.showState(null);
                        mPhoneInfo = result.getData();
                        bindData();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mStateViewManager.showState(mLoadFail);
                    }
                });
    }

    private void setTitle() {
        setIcon(1);
        setIconClickListener(new FinishActivityClickListener());
        setLeftText(R.string.shop_phone);
    }

    private void initView() {
        mSwitchCompat = (SwitchCompat) findViewById(R.id.show_mobile_switch);
        UiUtils.styleSwitchTrack(mSwitchCompat);
        mPhoneText = (TextView) findViewById(R.id.phone_text);
        mPhoneNumberContainer = findViewById(R.id.phone_number_container);
        mLoadingProgressView = (LoadingProgressView) findViewById(R.id.loading_view);
        mLoadFail = findViewById(R.id.load_fail);
        mLoadFail.setOnClickListener(new EmptyClickListener());
        mReloadData = mLoadFail.findViewById(R.id.reload_data);
        mReloadData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPhoneInfo();
            }
        });
        // The switcher gets the loading and failure views; the third argument is null.
        mStateViewManager = new LoadingStateSwitcher(mLoadingProgressView, mLoadFail, null);
    }

    private void bindData() {
        //从网络上获取的是否显示电话状态,这里暂时不能进行监听,因为开关状态改变会触发onCheckedChangeListener
        mSwitchCompat.setChecked(mPhoneInfo.isDisPlay());
        if (!StringUtils2.isEmpty(mPhoneInfo.getTelephone())) {
            String telephone = mPhoneInfo.getTelephone();
            mPhoneText.setText(telephone);
        }
        // The listener is attached only after setChecked, so setting the server's value does not
        // send a save request.
        mSwitchCompat.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mPhoneNumberContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createChoosePhoneTypeDialog().show();
            }
        });
    }

    /**
     * Both options pass the current number. The boolean is true for the telephone option and false
     * for the mobile option, and each option uses its own request code.
     */
    private Dialog createChoosePhoneTypeDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(R.layout.dialog_choose_phone_type);
        UiUtils.setupTransparentDialog(dialog);
        dialog.getWindow().setWindowAnimations(R.style.centerDialogAnim);
        View writeTelephoneView = dialog.findViewById(R.id.write_telephone);
        View writeMobileView = dialog.findViewById(R.id.write_mobile);
        writeTelephoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditShopTelephoneActivity.startForResult(EditShopPhoneActivity.this, true,
                        mPhoneInfo.getTelephone(), REQUEST_CODE_TELEPHONE);
                dialog.dismiss();
            }
        });
        writeMobileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditShopTelephoneActivity.startForResult(EditShopPhoneActivity.this, false,
                        mPhoneInfo.getTelephone(), REQUEST_CODE_MOBILE);
                dialog.dismiss();
            }
        });
        return dialog;
    }


    /**
     * Before doing anything, the listener disables the switch and detaches itself. This stops the
     * user toggling while a request is pending, and stops setChecked calls made from code from
     * re-entering here.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener
            = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            mSwitchCompat.setClickable(false);
            mSwitchCompat.setOnCheckedChangeListener(null);
            if (isChecked) {
                // Turning display on without a number is refused. A toast is shown, and after 300
                // ms the switch is set back off while the listener is still detached, so no
                // request goes out; then the switch is unlocked and the listener re-armed.
                if (StringUtils2.isEmpty(mPhoneInfo.getTelephone())) {
                    UiUtils.showToast(EditShopPhoneActivity.this, "请填写联系电话");
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mSwitchCompat.setChecked(false);
                            mSwitchCompat.setClickable(true);
                            mSwitchCompat.setOnCheckedChangeListener(mOnCheckedChangeListener);
                        }
                    }, 300);

                } else {
                    switchPhoneState();
                }
            } else {
                switchPhoneState();
            }
        }
    };

    /**
     * Sends the switch's current state as 1 or 0, with a null third argument.
     */
    public void switchPhoneState() {
        final boolean checked = mSwitchCompat.isChecked();
        HttpManager.getInstance().getApiManagerProxy().setShopPhoneInfo(
                UserManager.getInstance().getUserToken(), checked ? 1 : 0, null)
                .subscribe(new LifecycleSubscriber<BaseResult>(this) {
                    @Override
                    public void onNext(BaseResult result) {
                        super.onNext(result);
                        // On success the switch keeps its new state and is unlocked for the next
                        // toggle.
                        mSwitchCompat.setClickable(true);
                        mSwitchCompat.setOnCheckedChangeListener(mOnCheckedChangeListener);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mSwitchCompat.setClickable(true);
                        // The revert is made with the listener detached so it does not send
                        // another request. For example, turning display on and failing silently
                        // puts the switch back to off.
                        mSwitchCompat.setOnCheckedChangeListener(null);
                        mSwitchCompat.setChecked(!checked);
                        mSwitchCompat.setOnCheckedChangeListener(mOnCheckedChangeListener);


                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned intent is used whatever the resultCode or request code; when no intent
        // comes back, nothing changes.
        if (data != null) {
            String phoneNumber = data.getStringExtra("phone_number");
            // The value is stored even when it is empty, and the switch listener checks this field
            // before allowing display to be turned on.
            mPhoneInfo.setTelephone(phoneNumber);
            if (!StringUtils2.isEmpty(phoneNumber)) {
                mPhoneText.setText(phoneNumber);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_shop_phone);
        setTitle();
        initView();
        // Runs after initView, because it needs mStateViewManager and the state views.
        getPhoneInfo();
    }
}
