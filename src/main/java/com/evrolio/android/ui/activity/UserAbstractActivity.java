/*
 * Lets the user edit the shop introduction text and save it to the server. onCreate builds the
 * title bar and views, then getShopIntro fetches the current intro and bindData puts it in the
 * editor; the state view's retry button repeats that fetch. The save button runs verify and then
 * updateShopIntro, which on success returns the new text under the user_abstract extra and closes
 * the screen. read, save and clear keep a local copy of the text in default preferences, keyed per
 * user ID, with a separate saved flag.
 */
package com.evrolio.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.util.StringUtils2;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.UrlManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.Shop;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.storage.Preferences;
import com.evrolio.android.storage.PreferencesFactory;
import com.evrolio.android.ui.listener.SimpleTextWatcher;
import com.evrolio.android.ui.listener.SoftInputHeightListener;
import com.evrolio.android.ui.util.LoadingManager;
import com.evrolio.android.ui.util.UiUtils;

public class UserAbstractActivity extends BaseTitleActivity {
    public static final String SP_KEY_USER_ABSTRACT = "save_user_abstract";
    public static final String SP_KEY_HAS_SAVE_USER_ABSTRACT = "has_save_user_abstract";
    /**
     * Upper bound on intro length, enforced by verify and reflected by the length counter.
     */
    private static final int MAX_ABSTRACT_LENGTH = 800;
    private EditText mAbstractEdit;
    private View mUserIntro;
    private TextView mTextLength;
    private View mKnowledge;
    private String mUserAbstract;

    private void bindData() {
        // Blank text leaves the editor as it is; otherwise the text is shown with the cursor
        // placed at its end.
        if (!StringUtils2.isBlank(mUserAbstract)) {
            mAbstractEdit.setText(mUserAbstract);
            mAbstractEdit.setSelection(mUserAbstract.length());
        }
    }

    private void getIntentData() {
        // This is the same extra key that updateShopIntro uses when it returns the saved text.
        mUserAbstract = getIntent().getStringExtra("user_abstract");
    }

    private void getShopIntro() {
        showPageLoading();
        HttpManager.getInstance().getApiManagerProxy().getShopIntro()
                .subscribe(new LifecycleSubscriber(this) {
                    // LifecycleSubscriber is used raw, so onNext receives Object and casts it to
                    // BaseResult before forwarding here, and super.onNext is still called first.
                    // The intro comes from the response's Shop data and replaces mUserAbstract
                    // before bindData runs.
                    public void handleShopIntro(BaseResult<Shop> shopBaseResult) {
                        super.onNext(shopBaseResult);
                        showPageSuccess();
                        mUserAbstract = shopBaseResult.getData().getIntro();
                        bindData();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        // Switches to the failure page, whose retry click calls getShopIntro
                        // again.
                        showPageFail();
                    }

                    @Override
                    public void onNext(Object o) {
                        handleShopIntro((BaseResult) o);
                    }
                });
    }

    private void initView() {
        mAbstractEdit = (EditText) findViewById(R.id.skill_edit);
        mTextLength = (TextView) findViewById(R.id.text_length);
        mTextLength.setText(String.valueOf(0));
        mAbstractEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                // Up to the limit the counter shows the character count. Past it, it shows how far
                // over the text is as a negative number: 805 characters gives 800 - 805 = -5.
                if (editable.length() <= MAX_ABSTRACT_LENGTH) {
                    mTextLength.setText(String.valueOf(editable.length()));
                } else {
                    mTextLength.setText(String.valueOf(MAX_ABSTRACT_LENGTH - editable.length()));
                }
            }
        });
        mUserIntro = findViewById(R.id.user_intro_view);
        mUserIntro.getViewTreeObserver().addOnGlobalLayoutListener(new SoftInputHeightListener(mUserIntro));
        mKnowledge = findViewById(R.id.abstract_knowledge);
        mKnowledge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.start(v.getContext(), UrlManager.USER_ABSTRACT_KNOWLEDGE);
            }
        });

        initStateView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getShopIntro();
            }
        });
    }

    private void setTitle() {
        setIcon(1);
        setIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The trailing spaces are part of the title string.
        setLeftText("行家介绍" + "       ");
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String intro = mAbstractEdit.getEditableText().toString();
                // Nothing is sent when verify fails, because it has already shown a toast.
                if (verify(intro)) {
                    updateShopIntro(intro);
                }
            }
        });
        setRightText(R.string.app_save);
        setRightVisibility(true);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, UserAbstractActivity.class);
        context.startActivity(intent);
    }

    /**
     * Use this form when the caller needs the saved text back in onActivityResult.
     */
    public static void startForResult(Activity context, int requestCode) {
        Intent intent = new Intent(context, UserAbstractActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    private void updateShopIntro(final String intro) {
        // The loading dialog stays up until the request succeeds or fails, and both paths dismiss
        // it.
        LoadingManager.getInstance().show(this);
        HttpManager.getInstance().getApiManagerProxy().updateShopIntro(intro,
                UserManager.getInstance().getUserToken())
                .subscribe(new LifecycleSubscriber(this) {
                    public void handleResult(BaseResult baseResult) {
                        super.onNext(baseResult);
                        LoadingManager.getInstance().dismiss(UserAbstractActivity.this);
                        Intent intent = new Intent();
                        intent.putExtra("user_abstract", intro);
                        // Result code 0 has the value of Activity.RESULT_CANCELED, so the caller
                        // has to read the user_abstract extra rather than test for RESULT_OK.
                        UserAbstractActivity.this.setResult(0, intent);
                        UserAbstractActivity.this.finish();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // On failure the screen stays open with the user's text, so the save can
                        // be tried again.
                        super.onError(throwable);
                        LoadingManager.getInstance().dismiss(UserAbstractActivity.this);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((BaseResult) o);
                    }
                });
    }

    private boolean verify(String intro) {
        // Blank input and input over 800 characters are rejected with a toast; an 801-character
        // intro fails the second check.
        if (StringUtils2.isBlank(intro)) {
            UiUtils.showToast(this, "请填写完整");
            return false;
        } else if (intro.length() > MAX_ABSTRACT_LENGTH) {
            UiUtils.showToast(this, "字数超出限制");
            return false;
        }
        return true;
    }

    public void clear(){
        // Empties the per-user text and clears the saved flag. The flag key has no user ID suffix,
        // so one flag is shared across user IDs.
        Preferences preferences= PreferencesFactory.createDefaultPreferences();
        preferences.openChain()
                .chainPutString(SP_KEY_USER_ABSTRACT + UserManager.getInstance().getUserId(),"")
                .chainPutBoolean(SP_KEY_HAS_SAVE_USER_ABSTRACT,false)
                .commitChain();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_abstract);
        setTitle();
        initView();
        getShopIntro();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void read(){
        Preferences preferences= PreferencesFactory.createDefaultPreferences();
        preferences.openChain();
        String userAbstract=preferences.getString(SP_KEY_USER_ABSTRACT+UserManager.getInstance().getUserId(),"");
        boolean isSaved=preferences.getBoolean(SP_KEY_HAS_SAVE_USER_ABSTRACT,false);
        preferences.commitChain();
        // The stored text replaces mUserAbstract only when the saved flag is true; otherwise the
        // field keeps its current value.
        if(isSaved){
            mUserAbstract=userAbstract;
        }
    }

    public void save(){
        // Stores the editor's current text under the per-user key and sets the saved flag so that
        // read will pick it up.
        String userAbstract=mAbstractEdit.getEditableText().toString();
        Preferences preferences= PreferencesFactory.createDefaultPreferences();
        preferences.openChain()
                .chainPutString(SP_KEY_USER_ABSTRACT + UserManager.getInstance().getUserId(),userAbstract)
                .chainPutBoolean(SP_KEY_HAS_SAVE_USER_ABSTRACT,true)
                .commitChain();
    }
}
