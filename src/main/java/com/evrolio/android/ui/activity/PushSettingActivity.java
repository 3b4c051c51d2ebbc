/*
 * Shows three switches for system, activity and IM push notifications and keeps them in step with
 * a presenter that loads and updates the settings. onCreate finds and styles the switches, wires
 * their listeners and the retry action, then asks the presenter to load. The presenter calls back
 * through the ServiceDetailView methods, and bindData copies its three flags onto the switches.
 * Each switch listener sends an update only when its new state differs from the presenter's flag,
 * so the setChecked calls in bindData are not echoed back as updates.
 */
package com.evrolio.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import com.evrolio.android.R;
import com.evrolio.android.module.date.view.DatePickerListener;
import com.evrolio.android.mvp.detail.ServiceDetailView;
import com.evrolio.android.setting.push.PushSettingPresenter;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.ui.util.LoadingManager;
import com.evrolio.android.ui.util.UiUtils;

/**
 * 新消息推送通知 设置页
 */

public class PushSettingActivity extends BaseTitleActivity implements ServiceDetailView {

    /**
     * Declared as DatePickerListener but built as a PushSettingPresenter in initPresenter, which
     * must run before any listener or loadSettings call uses it.
     */
    private DatePickerListener mPresenter;
    private SwitchCompat mSystemMessageSwitch, mActivityMessageSwitch, mImMessageSwitch;

    private void initPresenter() {
        mPresenter = new PushSettingPresenter(this);
    }

    private void setTitle() {
        setIcon(1);
        setIconClickListener(new FinishActivityClickListener());
        setLeftText(R.string.new_message_notification);
        setContentBackgroundColor(0xfff3f3f3);
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, PushSettingActivity.class));
    }

    @Override
    public BaseActivity getBaseActivity() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_message);
        initPresenter();
        setTitle();
        mSystemMessageSwitch = findViewById(R.id.system_message_switch);
        mActivityMessageSwitch = findViewById(R.id.activity_message_switch);
        mImMessageSwitch = findViewById(R.id.im_message_switch);
        UiUtils.styleSwitchTrack(mSystemMessageSwitch);
        UiUtils.styleSwitchTrack(mActivityMessageSwitch);
        UiUtils.styleSwitchTrack(mImMessageSwitch);
        // Example: if the presenter reports system messages enabled and bindData calls
        // setChecked(true), isChecked and the flag agree, so nothing is sent. If the user turns
        // the switch off, false meets true and 0 is sent. Only the first argument carries a value;
        // the other two settings are passed as null.
        mSystemMessageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && !mPresenter.isSystemMessageEnabled()) {
                    mPresenter.updateSettings(1, null, null);
                } else if (!isChecked && mPresenter.isSystemMessageEnabled()) {
                    mPresenter.updateSettings(0, null, null);
                }
            }
        });
        // Same rule for activity messages, carried in the second argument of updateSettings.
        mActivityMessageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && !mPresenter.isActivityMessageEnabled()) {
                    mPresenter.updateSettings(null, 1, null);
                } else if (!isChecked && mPresenter.isActivityMessageEnabled()) {
                    mPresenter.updateSettings(null, 0, null);
                }
            }
        });
        // Same rule for IM messages, carried in the third argument.
        mImMessageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && !mPresenter.isImMessageEnabled()) {
                    mPresenter.updateSettings(null, null, 1);
                } else if (!isChecked && mPresenter.isImMessageEnabled()) {
                    mPresenter.updateSettings(null, null, 0);
                }
            }
        });
        // Retry from the page state view runs the same load as the initial one below.
        initStateView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.loadSettings();
            }
        });
        mPresenter.loadSettings();
    }

    @Override
    public void bindData() {
        // setChecked only notifies listeners when the state actually changes, and the new state
        // then equals the presenter flag, so these calls send no update.
        mSystemMessageSwitch.setChecked(mPresenter.isSystemMessageEnabled());
        mActivityMessageSwitch.setChecked(mPresenter.isActivityMessageEnabled());
        mImMessageSwitch.setChecked(mPresenter.isImMessageEnabled());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void showPageLoading() {
        super.showPageLoading();
    }

    @Override
    public void showLoading() {
        // Loader from the LoadingManager singleton, shown and dismissed with this activity as the
        // key; the page-level states are left to the base class.
        LoadingManager.getInstance().show(this);
    }

    @Override
    public void dismissLoading() {
        LoadingManager.getInstance().dismiss(this);
    }

    @Override
    public void showPageSuccess() {
        super.showPageSuccess();
    }

    @Override
    public void showPageFail() {
        super.showPageFail();
    }
}
