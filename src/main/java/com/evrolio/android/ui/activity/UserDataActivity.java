/*
 * Shows the user's profile fields and routes each edit to a presenter. Each row's click calls one
 * method of UserInfoPresenterImpl, which is held as UserDataContract. The presenter answers
 * through UserInfoView: bindData fills every field at once, and the update methods each change
 * one. Page states (loading, fail with retry, success) cover the data load, while LoadingManager's
 * dialog backs showLoading. The activity is registered on EventBus from onCreate to onDestroy, so
 * an avatar change event refreshes the image here.
 */
package com.evrolio.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.evrolio.android.R;
import com.evrolio.android.event.user.UserAvatarChangedEvent;
import com.evrolio.android.util.StringUtils2;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.mvp.user.UserInfoView;
import com.evrolio.android.network.result.User;
import com.evrolio.android.oss.OssImageUrls;
import com.evrolio.android.ui.verify.view.UserDataContract;
import com.evrolio.android.profile.presenter.UserInfoPresenterImpl;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.ui.util.LoadingManager;
import com.evrolio.android.ui.util.UiUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserDataActivity extends BaseTitleActivity implements UserInfoView {
    private ImageView mUserAvatar;
    private View mUserAvatarContainer;
    private View mUserSex;
    private TextView mSexText;
    private View mNickName;
    private TextView mNicknameText;
    private View mAgeGroup;
    private TextView mAgeGroupText;
    private View mCity;
    private TextView mCityText;
    private View mIndustry;
    private TextView mIndustryText;
    private View mSkill;
    private TextView mSkillText;
    private View mEmail;
    private TextView mEmailText;
    /**
     * Created in initPresenter before any view listener or load call can reach it.
     */
    private UserDataContract mUserDataPresenter;

    private void initPresenter() {
        mUserDataPresenter = new UserInfoPresenterImpl(this);
    }

    private void initTitle() {
        setIcon(1);
        setLeftText(R.string.user_data_title);
        setIconClickListener(new FinishActivityClickListener());
        setRightVisibility(false);
    }

    /**
     * Each row container gets a click listener that forwards to the presenter, and the matching
     * TextViews found afterwards are where results are written.
     */
    private void initView() {
        mUserAvatar = (ImageView) findViewById(R.id.user_avatar);
        mUserAvatarContainer = findViewById(R.id.user_avatar_container);
        mUserAvatarContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUserDataPresenter.changeAvatar();
            }
        });

        mUserSex = findViewById(R.id.user_sex);
        mUserSex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUserDataPresenter.showSexDialog();
            }
        });

        mNickName = findViewById(R.id.user_data_nickname);
        mNickName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUserDataPresenter.editNickname();
            }
        });

        mSkill = findViewById(R.id.user_data_skill);
        mSkill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUserDataPresenter.editSkill();
            }
        });

        mIndustry = findViewById(R.id.user_data_change_industry);
        mIndustry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUserDataPresenter.editIndustry();
            }
        });

        mCity = findViewById(R.id.user_data_edit_city);
        mCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUserDataPresenter.editCity();
            }
        });

        mAgeGroup = findViewById(R.id.user_data_age_group);
        mAgeGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUserDataPresenter.pickBirthday();
            }
        });

        mEmail = findViewById(R.id.user_data_email);
        mEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUserDataPresenter.editEmail();
            }
        });

        mNicknameText = (TextView) findViewById(R.id.user_data_nickname_text);
        mSexText = (TextView) findViewById(R.id.user_data_sex_text);
        mAgeGroupText = (TextView) findViewById(R.id.user_data_age_group_text);
        mCityText = (TextView) findViewById(R.id.user_data_city_text);
        mIndustryText = (TextView) findViewById(R.id.user_data_industry_text);
        mSkillText = (TextView) findViewById(R.id.user_data_skill_text);
        mEmailText = (TextView) findViewById(R.id.user_data_email_text);

        // The failure page's retry runs the same full load as onCreate.
        initStateView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUserDataPresenter.loadUserData();
            }
        });
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, UserDataActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void bindData(User user) {
        showPageSuccess();
        mNicknameText.setText(user.getNickname());
        // The sex value is turned into display text through User.getSexTextByString.
        mSexText.setText(User.getSexTextByString(user.getSex()));
        // A blank birthday clears the field instead of keeping earlier text.
        if (!StringUtils2.isBlank(user.getBirthday())) {
            mAgeGroupText.setText(user.getBirthday());
        } else {
            mAgeGroupText.setText("");
        }
        // A null region or industry leaves whatever the field already shows.
        if (user.getUserRegion() != null) {
            mCityText.setText(user.getUserRegion().getInfo());
        }
        if (user.getIndustry() != null) {
            mIndustryText.setText(user.getIndustry().getName());
        }
        mSkillText.setText(user.getSkill());
        mEmailText.setText(user.getEmail());
        // The avatar URL is the face value with the OssImageUrls.editUserInfoUserFace suffix
        // appended; Picasso shows the default avatar until the image loads.
        Picasso.with(this).load(user.getFace() + OssImageUrls.editUserInfoUserFace())
                .placeholder(R.drawable.user_default_avatar).into(mUserAvatar);
    }

    @Override
    public void dismissLoading() {
        LoadingManager.getInstance().dismiss(this);
    }

    @Override
    public BaseActivity getBaseActivity() {
        return this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from screens the presenter started go back to it unfiltered.
        mUserDataPresenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_data);
        // The presenter must exist before initView's listeners or loadUserData use it, and the
        // views must exist before loadUserData can bind into them.
        initPresenter();
        // Registration here is paired with unregister in onDestroy so the bus stops delivering to
        // a destroyed activity.
        EventBus.getDefault().register(this);
        initTitle();
        initView();
        mUserDataPresenter.loadUserData();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * This runs on the main thread because it touches mUserAvatar. The presenter reloads the face
     * from its cache, then the image is reloaded from UserManager's face value with the
     * userCenterUserFace suffix, which differs from the suffix bindData uses.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(UserAvatarChangedEvent event) {
        mUserDataPresenter.loadFaceFromCache();
        UiUtils.applyDefaultAvatar(Picasso.with(this).load(UserManager.getInstance().getFace() + OssImageUrls.userCenterUserFace()))
                .into(mUserAvatar);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void showGetDataFail() {
        showPageFail();
    }

    @Override
    public void showGetDataLoading() {
        // This is the page-level loading state for the data load; showLoading instead shows the
        // LoadingManager dialog.
        showPageLoading();
    }

    @Override
    public void showLoading() {
        LoadingManager.getInstance().show(this);
    }

    public void showToast(int resId) {
        UiUtils.showToast(this, resId);
    }

    @Override
    public void showToast(String msg) {
        UiUtils.showToast(this, msg);
    }

    @Override
    public void updateUserAgeGroup(String birthday) {
        // The birthday string goes into the same field that bindData fills from getBirthday.
        mAgeGroupText.setText(birthday);
    }

    public void updateUserAvatar(Bitmap bitmap) {
        // Shows a bitmap handed over directly, without going through Picasso.
        mUserAvatar.setImageBitmap(bitmap);
    }

    @Override
    public void updateUserCity(String city) {
        mCityText.setText(city);
    }

    @Override
    public void updateUserEmail(String email) {
        mEmailText.setText(email);
    }

    @Override
    public void updateUserIndustry(String industry) {
        mIndustryText.setText(industry);
    }

    @Override
    public void updateUserNickname(String nickname) {
        mNicknameText.setText(nickname);
    }

    @Override
    public void updateUserSex(int sex) {
        // TextView.setText(int) treats the value as a string resource ID, so sex must arrive as a
        // resource ID, not as a raw sex code.
        mSexText.setText(sex);
    }

    @Override
    public void updateUserSkill(String skill) {
        mSkillText.setText(skill);
    }
}
