/*
 * Walks the user through an identity check: it loads a pair of verification URLs from the server,
 * validates a typed name and ID number, and hands a composed URI to an external app through
 * ACTION_VIEW. When a result URI comes back through onNewIntent, the code checks it against the
 * stored verify URL and reads its biz_content JSON. If that reports passed, it posts to the URL on
 * a background thread. The outcome swaps a success or fail fragment into fragment_container and
 * switches the title bar, and onBackPressed reports which fragment was shown. goVerify and
 * isVerifyUrl both read mVerifyZhimaUrl, so the init request has to fill it first.
 */
package com.evrolio.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

import com.google.gson.Gson;
import com.evrolio.android.manager.ActivityStackManager;
import com.evrolio.android.R;
import com.evrolio.android.util.StringUtils2;
import com.evrolio.android.util.ValidateUtil;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.VerifyZhimaResult;
import com.evrolio.android.network.result.VerifyZhimaUrl;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.ui.fragment.VerifyZhimaFailFragment;
import com.evrolio.android.ui.fragment.VerifyZhimaSuccessFragment;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.ui.listener.LengthLimitWatcher;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.manager.UserManager;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.List;

/**
 * 实名认证
 */
public class VerifyZhimaActivity extends BaseTitleActivity {
    /**
     * Character cap for the name field, applied through LengthLimitWatcher.
     */
    private static final int MAX_NAME_LENGTH = 50;
    /**
     * Character cap for the ID field; the ID watcher also uses it to decide when the final
     * character may be x or X.
     */
    private static final int MAX_ID_LENGTH = 18;
    private TextView mSubmit;
    private EditText mName;
    private EditText mIdEdit;
    private TextView mNameTitle;
    private View mFragmentContainer;
    private VerifyZhimaSuccessFragment mSuccessFragment;
    private VerifyZhimaFailFragment mFailFragment;
    private FrameLayout mProgressContainer;
    private ImageView mZhimaProgress1;
    private ImageView mZhimaProgress2;
    private ImageView mZhimaProgress3;
    private ImageView mZhimaProgress4;
    private ImageView mZhimaProgressCircle1;
    private ImageView mZhimaProgressCircle2;
    private ImageView mZhimaProgressCircle3;
    /**
     * Init response holding the native prefix and the verify URL. It stays null until initZhima
     * succeeds, and both goVerify and isVerifyUrl read it.
     */
    private VerifyZhimaUrl mVerifyZhimaUrl;
    private TextView mVerifyState;
    /**
     * Guards onResume so the progress circles and labels are added to mProgressContainer only once
     * per activity instance; onDestroy resets it.
     */
    private boolean hasAddCircle = false;
    private TextView mTextView1;
    private TextView mTextView2;
    private TextView mTextView3;
    /**
     * Measures label widths in addCircleText; onCreate gives it the same 14dp size as the labels
     * so the centering offsets follow the rendered text.
     */
    Paint mPaint = new Paint();

    /**
     * FLAG_ACTIVITY_FORWARD_RESULT makes the result this activity sets go to whatever activity
     * started the caller, not to the caller itself.
     */
    public static void start(Context context){
        Intent intent = new Intent(context, VerifyZhimaActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_zhima);
        // Set before addCircleText can run, so measureText returns widths at the label size.
        mPaint.setTextSize(StringUtils2.dpToPx(14));
        setTitle();
        initView();
        // Fetches the verify URLs right away; the submit button has no click handler until this
        // request succeeds.
        initZhima();
    }

    @Override
    protected void onDestroy() {
        hasAddCircle = false;
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Uri uri = intent.getData();
        if (uri != null) {
            String query = uri.getQuery();
            // A query shorter than four characters would make substring throw, so it is treated as
            // a failure instead.
            if (query == null || query.length() < 4) {
                showSendResultFail();
                return;
            }
            query = query.substring(4, query.length());
            uri = Uri.parse(query);
            if (!isVerifyUrl(uri)) {
                showSendResultFail();
                return;
            }
            // A missing biz_content gives null here; Gson returns null for null input, which then
            // falls to the fail branch.
            String bizContent = uri.getQueryParameter("biz_content");
            VerifyZhimaResult verifyZhimaResult = new Gson().fromJson(bizContent, VerifyZhimaResult.class);
            if (verifyZhimaResult != null && verifyZhimaResult.isPassed()) {
                // Passes the whole rewritten query string, not the parsed URI, as the POST target.
                sendVerifyResult(query);
            } else {
                showSendResultFail();
            }
        }
    }

    /**
     * Compares only the scheme and host (case-insensitively) and the port with the URL from the
     * init response; path and query are not compared. It returns false while init hasn't
     * completed, so an early result is reported as a failure. Two URIs without an explicit port
     * both report -1 and count as equal.
     */
    private boolean isVerifyUrl(Uri uri) {
        if (mVerifyZhimaUrl == null || mVerifyZhimaUrl.getVerify_url() == null) {
            return false;
        }
        Uri expected = Uri.parse(mVerifyZhimaUrl.getVerify_url());
        return expected.getScheme() != null && expected.getScheme().equalsIgnoreCase(uri.getScheme())
                && expected.getHost() != null && expected.getHost().equalsIgnoreCase(uri.getHost())
                && expected.getPort() == uri.getPort();
    }

    private void initView() {
        mFragmentContainer = findViewById(R.id.fragment_container);
        mZhimaProgress1 = (ImageView) findViewById(R.id.zhima_progress1);
        mZhimaProgress2 = (ImageView) findViewById(R.id.zhima_progress2);
        mZhimaProgress3 = (ImageView) findViewById(R.id.zhima_progress3);
        mZhimaProgress4 = (ImageView) findViewById(R.id.zhima_progress4);
        mProgressContainer = (FrameLayout) findViewById(R.id.progress_container);
        mSubmit = (TextView) findViewById(R.id.zhima_submit);
        mName = (EditText) findViewById(R.id.payment_account_edit);
        mIdEdit = (EditText) findViewById(R.id.confirm_payment_account_edit);
        mVerifyState = (TextView) findViewById(R.id.verify_state);
        mName.addTextChangedListener(LengthLimitWatcher.create(MAX_NAME_LENGTH));
        // Besides the length cap, drops the newest last character when it is out of place. Below
        // 18 characters only digits are kept; at exactly 18 the final character may also be x or
        // X. For example, typing "12a" leaves "12", while an 18th character of "X" stays. Only the
        // last character is examined, so earlier characters are not rechecked here.
        mIdEdit.addTextChangedListener(new LengthLimitWatcher(MAX_ID_LENGTH) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (s.length() < MAX_ID_LENGTH && s.length() > 0
                        && (s.charAt(s.length() - 1) < '0' || s.charAt(s.length() - 1) > '9')) {
                    // Editing the Editable re-enters afterTextChanged with the shorter text, which
                    // then passes the checks.
                    s.replace(s.length() - 1, s.length(), "");
                } else if (s.length() == MAX_ID_LENGTH
                        && !((s.charAt(s.length() - 1) >= '0'
                        && s.charAt(s.length() - 1) <= '9')
                        || s.charAt(s.length() - 1) == 'x'
                        || s.charAt(s.length() - 1) == 'X')) {
                    s.replace(s.length() - 1, s.length(), "");
                }
            }

        });
        mNameTitle = (TextView) findViewById(R.id.payment_account_text);
        UiUtils.appendMaskSuffix(mNameTitle, 3);
        // The state view's retry button reruns the init request after a load failure.
        initStateView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initZhima();
            }
        });
    }

    /**
     * Shows the loading page, then requests the verify URLs with the user's token. On success it
     * stores the response and attaches the submit handler; on error it shows the fail page, whose
     * retry comes back here.
     */
    private void initZhima() {
        showPageLoading();
        HttpManager.getInstance().getApiManagerProxy().zhimaCertifyInit(UserManager.getInstance().getUserToken())
                .subscribe(new LifecycleSubscriber<BaseResult<VerifyZhimaUrl>>(this) {
                    @Override
                    public void onNext(BaseResult<VerifyZhimaUrl> o) {
                        super.onNext(o);
                        showPageSuccess();
                        // Stored as returned, even if null; isVerifyUrl treats a null value as no
                        // match.
                        mVerifyZhimaUrl = o.getData();
                        bindData();
                    }


                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        showPageFail();
                    }
                });
    }

    /**
     * The submit button is wired only after init data exists, so goVerify has mVerifyZhimaUrl to
     * read.
     */
    private void bindData() {
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (verify()) {
                    goVerify();
                }
            }
        });
    }

    /**
     * Sets up the entry-form title bar. Its right-hand next-step button runs the same
     * validate-then-launch path as the submit button. retry calls this again to restore the form
     * title after a result fragment is removed.
     */
    private void setTitle() {
        setIcon(1);
        setIconClickListener(new FinishActivityClickListener());
        setLeftText(R.string.bind_zhima);
        setRightVisibility(true);
        setRightText(R.string.next_step_string);
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (verify()) {
                    goVerify();
                }
            }
        });
    }

    /**
     * Title bar for the result screen. The back icon goes through onBackPressed instead of
     * finishing directly, so the verify_name_result extra gets set, and the next-step button is
     * hidden.
     */
    private void setZhimaVerifyResultTitle() {
        setIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setLeftText("实名认证");
        setTitleBarBackground(R.color.white);
        setRightVisibility(false);
    }

    /**
     * Checks the fields in order and stops at the first problem, showing one toast: empty name,
     * then empty ID, then ID format through ValidateUtil.
     */
    private boolean verify() {
        boolean verify = true;
        if (StringUtils2.isEmpty(mName.getEditableText().toString())) {
            verify = false;
            UiUtils.showToast(this, R.string.name_cannot_empty);
        } else if (StringUtils2.isEmpty(mIdEdit.getEditableText().toString())) {
            verify = false;
            UiUtils.showToast(this, R.string.id_number_cannot_empty);
        } else if (!ValidateUtil.isValidIdNumber(mIdEdit.getEditableText().toString())) {
            verify = false;
            UiUtils.showToast(this, R.string.id_number_wrong_format);
        }
        return verify;
    }

    public void goVerify() {
        String url = mVerifyZhimaUrl.getVerify_native() + URLEncoder.encode(mVerifyZhimaUrl.getVerify_url());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url + mName.getEditableText().toString() + "/" + mIdEdit.getEditableText().toString()));
        /* 注意：getPackageManager()就是用来取得此APP 的 PackageManager(套件管理者)*/
        PackageManager manager = getPackageManager();
        List<ResolveInfo> infos = manager.queryIntentActivities(intent, 0);
        if (infos != null && infos.size() > 0) {
            startActivity(intent);
        } else {
            UiUtils.showToast(this, R.string.no_alipay_found);
        }

    }

    /**
     * While a result fragment is showing, sets RESULT_CANCELED with verify_name_result true only
     * when the success fragment is attached. It also removes this activity from
     * ActivityStackManager, both before the default back handling. On the entry form no result
     * intent is set.
     */
    @Override
    public void onBackPressed() {
        if (mFragmentContainer.getVisibility() == View.VISIBLE) {
            // 处理finish传递参数
            Intent intent = new Intent();
            if (mSuccessFragment != null && mSuccessFragment.isAdded()) {
                intent.putExtra("verify_name_result", true);
            } else {
                intent.putExtra("verify_name_result", false);
            }
            setResult(RESULT_CANCELED, intent);
            ActivityStackManager.getInstance().removeActivity(this);
        }
        super.onBackPressed();
    }

    /**
     * Posts an empty body to the given URL on an io thread, parses the response as a BaseResult
     * and delivers it on the main thread. isType() true shows the success fragment; a null result,
     * a false type or a network error shows the fail fragment.
     */
    public void sendVerifyResult(final String url) {
        Observable.create(new Observable.OnSubscribe<BaseResult>() {
            @Override
            public void call(Subscriber<? super BaseResult> subscriber) {
                OkHttpClient client = new OkHttpClient.Builder()
                        .build();
                Request.Builder builder = new Request.Builder();
                builder.url(url);
                builder.post(new RequestBody() {
                    @Override
                    public MediaType contentType() {
                        return null;
                    }

                    @Override
                    public void writeTo(BufferedSink sink) throws IOException {

                    }
                });
                Gson gson = new Gson();
                Call call = client.newCall(builder.build());
                try {
                    Response response = call.execute();
                    // Reads the body line by line and joins the lines without separators before
                    // handing the string to Gson.
                    InputStreamReader isr = new InputStreamReader(response.body().source().inputStream());
                    BufferedReader reader = new BufferedReader(isr);
                    String resultStr = "";
                    BaseResult v = null;
                    try {
                        String buff = null;
                        while ((buff = reader.readLine()) != null) {
                            resultStr += buff;
                        }
                        v = gson.fromJson(resultStr, BaseResult.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Closes the body whether reading succeeded or not, so the connection is
                        // released.
                        response.body().close();
                    }
                    // v is null when reading failed or the body was empty, since Gson returns null
                    // for empty input; the subscriber maps null to the fail fragment.
                    subscriber.onNext(v);
                } catch (IOException e) {
                    e.printStackTrace();
                    // An IOException from execute reaches onError, which also shows the fail
                    // fragment.
                    subscriber.onError(e);
                }

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        showSendResultFail();
                    }

                    @Override
                    public void onNext(BaseResult baseResult) {
                        if (baseResult == null) {
                            showSendResultFail();
                        } else {
                            if (baseResult.isType()) {
                                showSendResultSuccess();
                            } else {
                                showSendResultFail();
                            }
                        }
                    }
                });
    }

    /**
     * Removes the given result fragment, hides the container and restores the form title so the
     * user can submit again. The fragment objects stay in their fields, so a later result re-adds
     * the same instance.
     */
    public void retry(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        mFragmentContainer.setVisibility(View.GONE);
        setTitle();
    }

    /**
     * Reuses one success fragment instance and adds it only when it isn't already attached, so
     * repeated calls don't stack transactions.
     */
    public void showSendResultSuccess() {
        if (mSuccessFragment == null) {
            mSuccessFragment = new VerifyZhimaSuccessFragment();
        }
        if (!mSuccessFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mSuccessFragment).commit();
        }
        mFragmentContainer.setVisibility(View.VISIBLE);
        setZhimaVerifyResultTitle();
    }

    public void showSendResultFail() {
        if (mFailFragment == null) {
            mFailFragment = new VerifyZhimaFailFragment();
        }
        if (!mFailFragment.isAdded()) {
            // commitAllowingStateLoss lets the fail fragment be committed even when this runs
            // after the activity state has been saved, as can happen from onNewIntent or an async
            // callback.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mFailFragment).commitAllowingStateLoss();
        }
        mFragmentContainer.setVisibility(View.VISIBLE);
        setZhimaVerifyResultTitle();
    }

    /**
     * Overlays three circles and three labels on mProgressContainer, anchored to the right edges
     * of progress bars 1 to 3. Each circle's left margin is the bar's right edge minus 3.5dp, so
     * it overlaps the bar end. Each label's left margin is that edge plus 8dp minus half the
     * measured text width, which centres the label on that point, 32dp down. If dpToPx scales by
     * 2, a bar at left 0 with width 100px and a 60px label give a circle margin of 93px and a
     * label margin of 86px. The bars must be laid out first, or getLeft and getWidth read zero.
     */
    private void addCircleText() {
        int circleWidth = StringUtils2.dpToPx(23);
        int marginLeft = StringUtils2.dpToPx(3.5f);
        int marginRight = StringUtils2.dpToPx(8);
        int marginTop = StringUtils2.dpToPx(32);
        mZhimaProgressCircle1 = new ImageView(this);
        // Only the first step's circle and label are blue; the later two start gray.
        mZhimaProgressCircle1.setImageResource(R.drawable.zhima_progress_circle_blue);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(circleWidth, circleWidth);
        params.setMargins( mZhimaProgress1.getLeft() + mZhimaProgress1.getWidth() - marginLeft, 0, 0,0);
        mProgressContainer.addView(mZhimaProgressCircle1, params);

        mTextView1 = new TextView(this);
        mTextView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        mTextView1.setTextColor(0xFF0D80F5);
        String text1 = getResources().getString(R.string.zhima_verify_identify);
        mTextView1.setText(text1);
        int w1 = (int) mPaint.measureText(text1);
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params1.setMargins(mZhimaProgress1.getLeft() + mZhimaProgress1.getWidth() + marginRight - w1 /2, marginTop, 0, 0);
        mProgressContainer.addView(mTextView1, params1);

        mZhimaProgressCircle2 = new ImageView(this);
        mZhimaProgressCircle2.setImageResource(R.drawable.zhima_progress_circle_gray);
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(circleWidth, circleWidth);
        params2.setMargins(mZhimaProgress2.getLeft() + mZhimaProgress2.getWidth() - marginLeft, 0, 0,0);
        mProgressContainer.addView(mZhimaProgressCircle2, params2);


        mTextView2 = new TextView(this);
        mTextView2.setTextColor(0xFF999999);
        mTextView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        String text2 = getResources().getString(R.string.zhima_wait_alipay_verify);
        mTextView2.setText(text2);
        int w2 = (int) mPaint.measureText(text2);
        FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params3.setMargins(mZhimaProgress2.getLeft() + mZhimaProgress2.getWidth() + marginRight - w2 / 2, marginTop, 0, 0);
        mProgressContainer.addView(mTextView2, params3);

        mZhimaProgressCircle3 = new ImageView(this);
        mZhimaProgressCircle3.setImageResource(R.drawable.zhima_progress_circle_gray);
        FrameLayout.LayoutParams params4 = new FrameLayout.LayoutParams(circleWidth, circleWidth);
        params4.setMargins(mZhimaProgress3.getLeft() + mZhimaProgress3.getWidth() - marginLeft, 0, 0,0);
        mProgressContainer.addView(mZhimaProgressCircle3, params4);

        mTextView3 = new TextView(this);
        mTextView3.setTextColor(0xFF999999);
        mTextView3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        String text3 = getResources().getString(R.string.zhima_bind_success);
        mTextView3.setText(text3);
        int w3 = (int) mPaint.measureText(text3);
        FrameLayout.LayoutParams params5 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params5.setMargins(mZhimaProgress3.getLeft() + mZhimaProgress3.getWidth() + marginRight - w3 /2, marginTop, 0, 0);
        mProgressContainer.addView(mTextView3, params5);
    }

    /**
     * Posting to mZhimaProgress2 defers addCircleText until after layout, when the bar positions
     * are known. The flag is set at once, so another resume before the post runs doesn't queue a
     * second set of views.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!hasAddCircle) {
            mZhimaProgress2.post(new Runnable() {
                @Override
                public void run() {
                    addCircleText();
                }
            });
            hasAddCircle = true;
        }
    }
}
