/*
 * Lets the user write or edit a service's detail text and hands it back to the calling screen as
 * the "detail" result extra. The text starts from the "detail" intent extra, and a counter under
 * the field tracks its length against a 1500-character limit. Saving is possible from the title
 * bar button or from the draft dialog shown on back. Both paths refuse text over the limit and
 * otherwise set the result and finish. A global layout listener resizes the text container as the
 * soft keyboard opens and closes, and a tap on the scroll area that does not scroll focuses the
 * field.
 */
package com.evrolio.android.ui.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.storage.Preferences;
import com.evrolio.android.storage.PreferencesFactory;
import com.evrolio.android.ui.dialog.SaveDraftDialog;
import com.evrolio.android.ui.listener.SimpleTextWatcher;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;
import com.evrolio.android.network.UrlManager;

/**
 * 描述：发布服务详述页面
 *
 */
public class PublishServiceDetailActivity extends BaseTitleActivity {

    /**
     * The plain key holds a draft for a new service, and the prefix followed by a service id holds
     * one draft per existing service; mIsPublished picks between them in readFromLocal and
     * clearServiceDetail.
     */
    public static final String SP_KEY_SERVICE_DETAIL = "publish_service_detail";
    public static final String SP_KEY_SERVICE_DETAIL_PREFIX = "publish_service_detail_";
    /**
     * The field accepts text longer than this, but the counter then turns negative and every save
     * path refuses the text with a toast.
     */
    private static final int MAX_DETAIL_LENGTH = 1500;

    private EditText mEditText;
    private TextView mTextLength;
    private View mDetailView;
    private ScrollView mScrollView;
    private View mKnowledge;

    /**
     * Starts as the text passed in, and is then overwritten with the field's contents each time a
     * save or back path reads it.
     */
    private String mDetail;

    /**
     * True when opened from the publish flow, which is also the default if the extra is missing;
     * false means an existing service identified by mServiceId is being edited.
     */
    private boolean mIsPublished = true;
    private boolean mHasSave = false;
    private int mServiceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_service_detail);
        setTitle();
        // Must run before initView, which fills the field from mDetail.
        getIntentData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen leaves the foreground, so it does not stay up
        // over the next screen.
        UiUtils.hideKeyboard(this, mEditText);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private void getIntentData() {
        mDetail = getIntent().getStringExtra("detail");
        mIsPublished = getIntent().getBooleanExtra("from_publish_service", true);
        if (!mIsPublished) {
            // Read only for existing services, so a new service keeps the field default 0; a
            // missing extra gives -1.
            mServiceId = getIntent().getIntExtra("service_id", -1);
        }
    }

    /**
     * Registers a listener that runs on every layout pass and sizes the detail container to reach
     * from its top down to the keyboard's top edge.
     */
    private void adjustDetailViewHeightWithSoftMethod() {
        mDetailView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                mDetailView.getWindowVisibleDisplayFrame(r);
                int screenHeight = mDetailView.getRootView().getHeight();
                // Keyboard height is the root height minus the visible frame height minus the
                // status bar, e.g. 1920 - 1000 - 60 = 860 px.
                int heightDiff = screenHeight - (r.bottom - r.top) - StringUtils2.getStatusBarHeight(PublishServiceDetailActivity.this);
                Logger.debug("softinput", heightDiff + "");
                int top = UiUtils.getTopInWindow(mDetailView);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mDetailView.getLayoutParams();
                int height;
                // A difference of 50 dp or less counts as no keyboard, and the extra 8 dp then is
                // not added. With the example above and a top of 300 px, the height comes to 1920
                // - 300 - 860 + 8 dp.
                if (heightDiff > StringUtils2.dpToPx(50.0F)) { // keyboard visible
                    height = screenHeight - top - heightDiff + StringUtils2.dpToPx(8.0F);
                } else { // keyboard hide
                    height = screenHeight - top - heightDiff;
                }
                // Setting the same height again would ask for another layout pass, and so on
                // without end.
                if (layoutParams.height != height) {
                    layoutParams.height = height;
                    mDetailView.setLayoutParams(layoutParams);
                }
            }
        });
    }

    private void initView() {

        mEditText = (EditText) findViewById(R.id.service_detail);
        mTextLength = (TextView) findViewById(R.id.text_length);
        mEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Up to the limit the counter shows the length; past it, it shows the overflow as
                // a negative number, e.g. 1503 characters gives "-3".
                if (s.length() <= MAX_DETAIL_LENGTH) {
                    mTextLength.setText(String.valueOf(s.length()));
                } else {
                    mTextLength.setText(String.valueOf(MAX_DETAIL_LENGTH - s.length()));
                }
            }
        });
        // Prefills the field with the cursor at the end and sets the counter by the same rule as
        // the watcher; a null or empty detail shows 0.
        if (!StringUtils2.isEmpty(mDetail)) {
            mEditText.setText(mDetail);
            mEditText.setSelection(mDetail.length());
            if (mDetail.length() <= MAX_DETAIL_LENGTH) {
                mTextLength.setText(String.valueOf(mDetail.length()));
            } else {
                mTextLength.setText(String.valueOf(MAX_DETAIL_LENGTH - mDetail.length()));
            }
        } else {
            mTextLength.setText(String.valueOf(0));
        }
        mDetailView = findViewById(R.id.detail_container);
        mScrollView = (ScrollView) findViewById(R.id.scroll_view);
        // Treats a touch sequence as a tap only if the scroll position at UP equals the one at
        // DOWN. A tap focuses the field and opens the keyboard, so a touch on empty space below
        // short text still starts editing.
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            int lastScrollY;
            boolean moved = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    lastScrollY = mScrollView.getScrollY();
                    moved = false;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (mScrollView.getScrollY() != lastScrollY) {
                        moved = true;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (mScrollView.getScrollY() != lastScrollY) {
                        moved = true;
                    }
                    if (!moved) {
                        mEditText.requestFocus();
                        UiUtils.showKeyboard(mEditText);
                    }
                }
                // Returning false leaves the event to the ScrollView, so scrolling keeps working.
                return false;
            }
        });
        mKnowledge = findViewById(R.id.text_knowledge);
        mKnowledge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the writing guide page in the in-app web view.
                WebActivity.start(PublishServiceDetailActivity.this, UrlManager.SERVICE_TEXT_DETAIL_KNOWLEDGE);
            }
        });

        adjustDetailViewHeightWithSoftMethod();
    }

    private void setTitle() {

        // The title bar's back icon runs onBackPressed, so it shows the same draft dialog as the
        // system back key.
        setIcon(1);
        setIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        setLeftText(R.string.service_detail_text);
        setRightText(R.string.app_save);
        setRightVisibility(true);
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                UiUtils.hideKeyboard(PublishServiceDetailActivity.this, mEditText);

                // Hides the keyboard first, then takes the field's current text; text over the
                // limit leaves the screen open with a toast.
                mDetail = mEditText.getEditableText().toString();
                if (mDetail.length() > MAX_DETAIL_LENGTH) {
                    UiUtils.showToast(PublishServiceDetailActivity.this, "字数超过限制");
                } else {
                    if (StringUtils2.isEmpty(mDetail)) {
                        mDetail = "";
                    }
                    Intent intent = new Intent();
                    intent.putExtra("detail", mDetail);
                    // Sends result code 0 with the "detail" extra; an empty field is returned as
                    // "" rather than null.
                    setResult(0, intent);
                    finish();
                }
            }
        });
        setTitleBarBackground(R.color.white);
        setContentBackgroundColor(0xFFEEEEEE);
    }

    @Override
    public void onBackPressed() {

        mDetail = mEditText.getEditableText().toString();

        UiUtils.hideKeyboard(this, mEditText);

        if (StringUtils2.isEmpty(mDetail)) {
            super.onBackPressed();
        } else {
            final SaveDraftDialog dialog = new SaveDraftDialog(this);
            dialog.setTips("是否保存文本");
            dialog.setSaveDraftListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiUtils.hideKeyboard(PublishServiceDetailActivity.this, mEditText);

                    mDetail = mEditText.getEditableText().toString();
                    // Over the limit, only the dialog closes, so the user stays on the screen to
                    // shorten the text.
                    if (mDetail.length() > MAX_DETAIL_LENGTH) {
                        UiUtils.showToast(PublishServiceDetailActivity.this, "字数超过限制");
                        dialog.dismiss();
                    } else {
                        if (StringUtils2.isEmpty(mDetail)) {
                            mDetail = "";
                        }
                        Intent intent = new Intent();
                        intent.putExtra("detail", mDetail);
                        setResult(0, intent);
                        dialog.dismiss();
                        finish();
                    }
                }
            });
            dialog.setNotSaveDraftListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Choosing not to save returns the detail passed in, which keeps the caller's
                    // text.
                    mDetail = getIntent().getStringExtra("detail");
                    // The result is set here, but the screen is closed by the finish call below.
                    saveServiceDetail();
                    dialog.dismiss();
                    finish();

                }
            });
            dialog.show();
        }
    }

    /**
     * Picks the per-service key for existing services and the plain key for new ones; an empty
     * stored value leaves mDetail as it was.
     */
    private void readFromLocal() {
        Preferences preferences = PreferencesFactory.createDefaultPreferences();
        String detail = "";
        if (!mIsPublished) {
            detail = preferences.getString(PublishServiceDetailActivity.SP_KEY_SERVICE_DETAIL_PREFIX + mServiceId, "");
        } else {
            detail = preferences.getString(PublishServiceDetailActivity.SP_KEY_SERVICE_DETAIL, "");
        }
        if (!StringUtils2.isEmpty(detail)) {
            mDetail = detail;
        }
    }

    /**
     * Sets the "detail" result from mDetail, turning an empty value into "", but does not finish
     * the screen.
     */
    private void saveServiceDetail() {
        if (StringUtils2.isEmpty(mDetail))
            mDetail = "";
        Intent intent = new Intent();
        intent.putExtra("detail", mDetail);
        setResult(0, intent);
    }

    /**
     * Writes an empty string to the key readFromLocal would use, and readFromLocal treats that as
     * having no draft.
     */
    private void clearServiceDetail() {
        Preferences preferences = PreferencesFactory.createDefaultPreferences();
        if (!mIsPublished) {
            preferences.putString(PublishServiceDetailActivity.SP_KEY_SERVICE_DETAIL_PREFIX + mServiceId, "");
        } else {
            preferences.putString(PublishServiceDetailActivity.SP_KEY_SERVICE_DETAIL, "");
        }
    }
}
