/*
 * Hosts the login, register and forgot-password fragments in one container and switches among them
 * by showing one and hiding the others. Switches arrive through SwitchListener.switchFragment.
 * mTab records the requested tab (1 login, 2 register, 3 forgot password), and a back press on 2
 * or 3 returns to 1 instead of leaving. All three fragments are created in onCreate, but only
 * login is added there; the others are added on their first switch and only shown or hidden after
 * that.
 */
package com.evrolio.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager;

import com.evrolio.android.R;
import com.evrolio.android.application.EvroLio;
import com.evrolio.android.ui.fragment.ForgetPasswordFragment;
import com.evrolio.android.ui.fragment.LoginFragment;
import com.evrolio.android.ui.fragment.RegisterFragment;
import com.evrolio.android.ui.fragment.TabSwitchFragment;
import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;

/**
 * Describe:登陆注册的入口界面
 */
public class LoginActivity extends BaseActivity implements TabSwitchFragment.SwitchListener{
    private LoginFragment mLoginFragment;
    private RegisterFragment mRegisterFragment;
    private ForgetPasswordFragment mForgetPasswordFragment;
    /**
     * Starts at 1 to match the login fragment added in onCreate.
     */
    private int mTab = 1;

    @Override
    public void onBackPressed() {
        if (mTab == 2 || mTab == 3) {
            // 如果是注册或忘记密码界面，则按下返回键，直接返回登陆界面
            switchFragment(1);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragments are made anew below, so none is restored beside them.
        super.onCreate(null);
        setContentView(R.layout.activity_login);
        setWindowBackgroundTransparent();
        // The translucent status flag is applied only from API level 21.
        if (StringUtils2.isSdkAtLeast(21)) {
            Window win = getWindow();
            WindowManager.LayoutParams attr = win.getAttributes();
            attr.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        fixFocusedViewLeak(EvroLio.application);
        mLoginFragment = new LoginFragment();
        mRegisterFragment = new RegisterFragment();
        mForgetPasswordFragment = new ForgetPasswordFragment();
        // Only the login fragment is added now; register and forgot password wait for
        // switchFragment.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mLoginFragment).commit()
        ;
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.debug("newIntent", "onNewIntent");
    }

    @Override
    public void switchFragment(int tab) {
        // mTab is stored before the checks. A value other than 1, 2 or 3 commits an empty
        // transaction, leaving the screen unchanged, while back press then leaves the activity.
        mTab = tab;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // 对应LoginFragment
        if (tab == 1) {
            // A fragment is added only the first time and shown afterwards, since adding an
            // already-added fragment throws.
            if (mLoginFragment.isAdded()) {
                fragmentTransaction.show(mLoginFragment);
            } else {
                fragmentTransaction.add(R.id.fragment_container, mLoginFragment);
            }
            if (mRegisterFragment.isAdded()) {
                fragmentTransaction.hide(mRegisterFragment);
            }
            if (mForgetPasswordFragment.isAdded()) {
                fragmentTransaction.hide(mForgetPasswordFragment);
            }
        } else if (tab == 2) {
            // 对应RegisterFragment
            if (mRegisterFragment.isAdded()) {
                fragmentTransaction.show(mRegisterFragment);
            } else {
                fragmentTransaction.add(R.id.fragment_container, mRegisterFragment);
            }
            if (mLoginFragment.isAdded()) {
                fragmentTransaction.hide(mLoginFragment);
            }
            if (mForgetPasswordFragment.isAdded()) {
                fragmentTransaction.hide(mForgetPasswordFragment);
            }
        } else if (tab == 3) {
            if (mForgetPasswordFragment.isAdded()) {
                fragmentTransaction.show(mForgetPasswordFragment);
            }else {
                fragmentTransaction.add(R.id.fragment_container, mForgetPasswordFragment);
            }
            if (mRegisterFragment.isAdded()){
                fragmentTransaction.hide(mRegisterFragment);
            }
            if (mLoginFragment.isAdded()){
                fragmentTransaction.hide(mLoginFragment);
            }
        }
        // One commit applies the show and the hides together.
        fragmentTransaction.commit();
    }
}
