/*
 * Hosts an EditUserCityFragment that does the city editing, under a white title bar whose back
 * icon goes through onBackPressed like the system back key. initView first looks for a fragment by
 * tag, so a fragment already held by the fragment manager is reused rather than a second one being
 * added. startForResult puts the city id into the intent under "city_id".
 */
package com.evrolio.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;

import com.evrolio.android.R;
import com.evrolio.android.network.result.Region;
import com.evrolio.android.ui.fragment.EditUserCityFragment;

public class EditUserCityActivity extends BaseTitleActivity  {

    private static final String FRAGMENT_TAG = "edit_city_fragment";
    private EditUserCityFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_city);
        initTitle();
        initView();
    }

    private void initTitle() {
        setIcon(1);
        setIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        setLeftText(R.string.user_region);
        setTitleBarBackground(R.color.white);
    }


    private void initView() {
        // After recreation the fragment manager has already restored the tagged fragment, so a new
        // one, built with a null Region, is created and added only when the lookup returns null.
        mFragment = (EditUserCityFragment) getSupportFragmentManager().
                findFragmentByTag(FRAGMENT_TAG);
        if (mFragment == null) {
            mFragment = EditUserCityFragment.newInstance((Region) null);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container, mFragment,FRAGMENT_TAG )
                    .commit();
        }
    }

    public static void startForResult(Activity context, int cityId, int requestCode) {
        Intent intent = new Intent(context, EditUserCityActivity.class);
        intent.putExtra("city_id", cityId);
        context.startActivityForResult(intent, requestCode);
    }


    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }
}
