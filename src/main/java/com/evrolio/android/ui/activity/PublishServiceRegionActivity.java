/*
 * Shows a titled screen hosting a region picker fragment, used to choose the cities a published
 * service covers. Callers open it through startForResult, and onCreate sets the layout, then the
 * title bar, then attaches the fragment into fragment_container.
 */
package com.evrolio.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evrolio.android.R;
import com.evrolio.android.network.result.Region;
import com.evrolio.android.ui.fragment.RegionPickerFragment;

/**
 * 服务 发布服务可服务城市选择
 */
public class PublishServiceRegionActivity extends BaseTitleActivity {
    private RegionPickerFragment mFragment;//选择城市页面

    private void initTitle() {
        setIcon(1);
        setIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setLeftText(R.string.publish_service_region);
        setTitleBarBackground(R.color.white);
    }

    private void initView() {
        // After the activity is recreated, the fragment manager restores the fragment under the
        // tag "fragment", so it is looked up first and only added when absent; adding it every
        // time would stack a second picker.
        mFragment = (RegionPickerFragment)getSupportFragmentManager().findFragmentByTag("fragment");
        if (mFragment == null) {
            mFragment = RegionPickerFragment.newInstance((Region) null);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mFragment, "fragment").commit();
        }
    }

    public static void startForResult(Activity context) {
        Intent intent = new Intent(context, PublishServiceRegionActivity.class);
        // Callers must match this request code in onActivityResult to recognise results from this
        // screen.
        context.startActivityForResult(intent, 4098);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_service_region);
        initTitle();
        initView();
    }
}
