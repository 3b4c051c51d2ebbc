/*
 * Hosts the four main tab fragments in one container and switches between them by hiding and
 * showing. Each fragment is added on first use under a fixed tag. Both onCreate and onNewIntent
 * pass their intent to handleIntent, which picks the tab and, for the information tab, hands an
 * article uuid to that fragment. EventBus events on the main thread show or hide the message tab
 * badge.
 */
package com.evrolio.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.event.login.LoginEvent;
import com.evrolio.android.event.message.MessageCountChangeEvent;
import com.evrolio.android.event.notification.NewNotificationEvent;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.ui.fragment.HomeInformationFragment;
import com.evrolio.android.ui.fragment.HomePageFragment;
import com.evrolio.android.ui.fragment.MessageFragment;
import com.evrolio.android.ui.fragment.UserCenterFragment;
import com.evrolio.android.ui.util.ImmersiveStatusBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页：首页、资讯、消息、我的四个标签。只有一个实例（singleTask），
 * 额外参数 home_fragment 选中标签（0 首页，1 资讯，2 消息，3 我的）。
 */
public class HomeActivity extends BaseActivity {
    public static final String KEY_HOME_FRAGMENT = "home_fragment";
    /**
     * Read only together with the information tab.
     */
    public static final String KEY_INFORMATION_UUID = "information_uuid";

    public static final int TAB_HOME = 0;
    public static final int TAB_INFORMATION = 1;
    public static final int TAB_MESSAGE = 2;
    public static final int TAB_USER_CENTER = 3;

    /**
     * 每次进程只弹一次新版本提示
     */
    public static boolean sHasShowVersionDialog = false;

    /**
     * Indexed by the TAB_ constants, so this order must match them and createFragment.
     */
    private static final String[] TAGS = {"home_page", "home_information", "home_message", "home_user_center"};

    private TextView[] mTabs;
    private View mMessageBadge;
    /**
     * Starts at -1 until the first selectTab, which makes that first call always run.
     */
    private int mCurrentTab = -1;

    /**
     * 切换到资讯标签，并把这篇资讯排到列表最前面
     */
    public static void goInformation(Context context, String uuid) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra(KEY_HOME_FRAGMENT, TAB_INFORMATION);
        intent.putExtra(KEY_INFORMATION_UUID, uuid);
        // No launch flags are set. Delivery to the running instance through onNewIntent comes from
        // the singleTask launch mode.
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        mStatusBarSetter = ImmersiveStatusBar.create(this);
        mStatusBarSetter.apply();
        mTabs = new TextView[]{
                (TextView) findViewById(R.id.tab_home),
                (TextView) findViewById(R.id.tab_information),
                (TextView) findViewById(R.id.tab_message),
                (TextView) findViewById(R.id.tab_user_center)};
        mMessageBadge = findViewById(R.id.tab_message_badge);
        for (int i = 0; i < mTabs.length; i++) {
            final int index = i;
            mTabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
        }
        EventBus.getDefault().register(this);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, later getIntent calls would still return the launching intent.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void handleIntent(Intent intent) {
        // With no tab extra, the current tab stays, or home on first launch. Out-of-range values
        // fall back to home, so 7 becomes 0.
        int tab = intent.getIntExtra(KEY_HOME_FRAGMENT, mCurrentTab < 0 ? TAB_HOME : mCurrentTab);
        if (tab < TAB_HOME || tab > TAB_USER_CENTER) {
            tab = TAB_HOME;
        }
        selectTab(tab);
        String uuid = intent.getStringExtra(KEY_INFORMATION_UUID);
        if (tab == TAB_INFORMATION && uuid != null) {
            // Makes sure findFragmentByTag sees the information fragment before selectCategory is
            // called.
            getSupportFragmentManager().executePendingTransactions();
            ((HomeInformationFragment) getSupportFragmentManager().findFragmentByTag(TAGS[TAB_INFORMATION])).selectCategory(uuid);
        }
    }

    public int getCurrentTab() {
        return mCurrentTab;
    }

    public void selectTab(int tab) {
        // Reselecting the current tab does nothing, so the tab keeps its state.
        if (tab == mCurrentTab) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < TAGS.length; i++) {
            // Looking fragments up by tag reuses the ones the FragmentManager restored after
            // recreation, instead of adding duplicates.
            Fragment fragment = manager.findFragmentByTag(TAGS[i]);
            if (i == tab) {
                if (fragment == null) {
                    transaction.add(R.id.home_container, createFragment(i), TAGS[i]);
                } else {
                    transaction.show(fragment);
                }
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
            // Tab views are updated in the same pass, so exactly one is selected.
            mTabs[i].setSelected(i == tab);
        }
        // commitNow runs the transaction before returning, so the fragment exists when
        // handleIntent looks it up. The state-loss variant lets a switch happen after the state
        // was saved.
        transaction.commitNowAllowingStateLoss();
        mCurrentTab = tab;
    }

    private Fragment createFragment(int tab) {
        switch (tab) {
            case TAB_INFORMATION:
                return new HomeInformationFragment();
            case TAB_MESSAGE:
                return new MessageFragment();
            case TAB_USER_CENTER:
                return new UserCenterFragment();
            default:
                return new HomePageFragment();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(MessageCountChangeEvent event) {
        // The badge shows while the system and spread counts sum above zero: counts of 0 and 2
        // show it, and 0 and 0 hide it.
        mMessageBadge.setVisibility(event.mSystemCount + event.mSpreadCount > 0 ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(NewNotificationEvent event) {
        // A new notification shows the badge only for a logged-in user, and never hides it.
        if (UserManager.getInstance().isLoggedIn()) {
            mMessageBadge.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(LoginEvent event) {
        // Only a logout hides the badge; a login leaves it until the next count event.
        if (!event.mHasLogin) {
            mMessageBadge.setVisibility(View.GONE);
        }
    }
}
