/*
 * Hosts a city picker fragment for choosing a region; startForResult passes the caller's city id
 * and a "from" value as extras and launches the screen for a result. onCreate sets a title whose
 * icon acts like back, then attaches the picker under a fixed tag.
 */
package com.evrolio.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;

import com.evrolio.android.R;
import com.evrolio.android.network.result.Region;
import com.evrolio.android.ui.fragment.CityPickerFragment;

/**
 * 地区选择页面
 */
public class VerifyCityActivity extends BaseTitleActivity {

    private CityPickerFragment mFragment;

    public static void startForResult(Activity context, int cityId, int requestCode) {
        Intent intent = new Intent(context, VerifyCityActivity.class);
        intent.putExtra("from", 2);
        intent.putExtra("city_id", cityId);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_city);
        initTitle();
        initView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    private void initTitle() {
        setIcon(1);
        setIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setLeftText("地区");
        setTitleBarBackground(R.color.white);
    }  

    private void initView() {
        // Looks up the tag first so that after recreation the fragment restored by the fragment
        // manager is reused instead of a second copy being added; a new one starts with a null
        // region.
        mFragment = (CityPickerFragment) getSupportFragmentManager().findFragmentByTag("edit_city_fragment");
        if (mFragment == null) {
            mFragment = CityPickerFragment.newInstance((Region) null);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, mFragment, "edit_city_fragment")
                    .commit();
        }
    }
}
