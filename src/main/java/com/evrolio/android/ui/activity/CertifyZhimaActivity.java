/*
 * Starts a certification flow as soon as the page is created. It requests init data with the user
 * token and, on success, opens a view intent. The intent's URI is the returned native prefix
 * followed by the URL-encoded verify address.
 */
package com.evrolio.android.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.evrolio.android.R;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.VerifyZhimaUrl;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;

import java.net.URLEncoder;

/**
 * 芝麻认证页面
 */
public class CertifyZhimaActivity extends BaseActivity {

    private void initCertifyZhima() {
        HttpManager.getInstance().getApiManagerProxy()
                .zhimaCertifyInit(UserManager.getInstance().getUserToken())
                .subscribe(new LifecycleSubscriber<BaseResult<VerifyZhimaUrl>>(this) {
                    @Override
                    public void onNext(BaseResult<VerifyZhimaUrl> baseResult) {
                        handleResult(baseResult);
                    }

                    public void handleResult(BaseResult<VerifyZhimaUrl> baseResult) {
                        super.onNext(baseResult);

                        // 拼接原生跳转前缀与编码后的认证地址
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Encoding keeps the verify address as one component after the prefix; for
                        // example, a/b?c=1 becomes a%2Fb%3Fc%3D1. The one-argument
                        // URLEncoder.encode uses the platform default charset.
                        intent.setData(Uri.parse(baseResult.getData().getVerify_native() + URLEncoder.encode(baseResult.getData().getVerify_url())));
                        startActivity(intent);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors go to the base subscriber only; this page shows no loading
                        // dialog.
                        super.onError(e);
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certify_zhima);
        initCertifyZhima();
    }
}
