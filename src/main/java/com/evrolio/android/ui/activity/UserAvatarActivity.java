/*
 * Shows the current avatar full screen on a black background and lets the user replace it. The
 * picking, camera and upload work is delegated to AvatarPresenterImpl, held through the
 * VerifyPageView type. The activity forwards the launch intent, activity results and the camera
 * permission outcome to the presenter. It implements AvatarView so the presenter can drive
 * loading, toasts, the shown image and the result.
 */
package com.evrolio.android.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.evrolio.android.R;
import com.evrolio.android.mvp.user.AvatarView;
import com.evrolio.android.profile.presenter.AvatarPresenterImpl;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.ui.util.LoadingManager;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.ui.verify.view.VerifyPageView;

public class UserAvatarActivity extends BaseBlackTitleActivity implements AvatarView{
    private VerifyPageView mPresenter;
    private ImageView mUserAvatar;

    private void getIntentData() {
        // The presenter reads the launch intent, which carries the image_url extra from
        // startForResult, so initPresenter must have run first.
        mPresenter.onNewIntent(getIntent());
    }

    private void initPresenter() {
        mPresenter=new AvatarPresenterImpl(this);
    }

    private void initView(){
        mUserAvatar = (ImageView) findViewById(R.id.image_view);
        // This runs after getIntentData so the presenter has seen the intent. Picasso loads
        // whatever string getPageTitle returns and shows a placeholder until that load completes.
        Picasso.with(this).load(mPresenter.getPageTitle())
                .placeholder(R.drawable.small_default_image)
                .into(mUserAvatar);
    }

    private void setTitle() {
        setIcon(1);
        setIconClickListener(new FinishActivityClickListener());
        setLeftText(R.string.user_avatar);
        setRightIconVisibility(true);
        setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.showPhotoPicker();
            }
        });
        // 设置黑色背景
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.BLACK));
    }

    public static void startForResult(Activity activity, String avatarUrl, int requestCode) {
        Intent intent = new Intent(activity, UserAvatarActivity.class);
        intent.putExtra("image_url", avatarUrl);
        activity.startActivityForResult(intent, requestCode);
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
        // Every request code is passed through, and the presenter decides which results it
        // handles.
        mPresenter.onActivityResultHandled(requestCode,resultCode,data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_avatar);
        initPresenter();
        getIntentData();
        setTitle();
        initView();
    }

    @Override
    protected void onDestroy() {
        if(mPresenter!=null){
            // The presenter is told the page is ending before the activity is torn down.
            mPresenter.finishPage();
        }
        super.onDestroy();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code and grant array are ignored; the camera permission is checked directly,
        // and the camera opens only if it is now granted.
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            mPresenter.showCamera();
        }
    }

    public void setResult(Intent intent) {
        // Result code 0 is used for any intent passed in here.
        setResult(0,intent);
    }

    @Override
    public void showLoading() {
        LoadingManager.getInstance().show(this);
    }

    @Override
    public void showToast(int resId) {
        UiUtils.showToast(this,resId);
    }

    @Override
    public void updateUserAvatar(Bitmap bitmap) {
        mUserAvatar.setImageBitmap(bitmap);
    }

    /**
     * These three consecutive public request codes (0x0110 to 0x0112) are distinct, so each result
     * can be told apart in onActivityResult.
     */
    public static final int REQUEST_CODE_TAKE_PICTURE=0x0110;
    public static final int REQUEST_CODE_PHOTO=0x0111;
    public static final int REQUEST_CODE_CUTTING=0x0112;
}
