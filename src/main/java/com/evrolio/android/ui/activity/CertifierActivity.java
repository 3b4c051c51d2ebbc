/*
 * Edits a list of certifier entries and hands them back as JSON. The input arrives either as a
 * JSON string or, when that is empty, as a string list, and the adapter is filled from whichever
 * one is present. The save button serializes the adapter with toJson, puts the result under
 * certifier_json in the result intent with result code RESULT_CANCELED, and finishes.
 */
package com.evrolio.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.evrolio.android.R;
import com.evrolio.android.ui.adapter.CertifierListAdapter;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 认证人页面
 */
public class CertifierActivity extends BaseTitleActivity {

    private ListView mListView;
    private CertifierListAdapter mCertifierListAdapter;
    private View mView;
    private AbsListView.LayoutParams mLayoutParams;
    private List<String> mCertifierInfos;
    private String json;

    public static void startForResult(Activity activity, String certifierInfos, ArrayList<String> certifier, int requestCode) {
        // Both extras are always set; getIntentData reads the JSON one first.
        Intent intent = new Intent(activity, CertifierActivity.class);
        intent.putExtra("certifier_json",certifierInfos);
        intent.putExtra("certifier",certifier);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certifier);
        getIntentData();
        initView();
        setTitle();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        json = intent.getStringExtra("certifier_json");
        // The list extra is read only when the JSON is empty, so when JSON is present
        // mCertifierInfos stays null until initView.
        if (StringUtils2.isEmpty(json)){
            mCertifierInfos = getIntent().getStringArrayListExtra("certifier");
        }
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.list_view);

        mCertifierListAdapter = new CertifierListAdapter();
        // A missing or empty list is replaced by a one-item list holding an empty string, which
        // gives the editor one blank row.
        if (ListUtils.isEmpty(mCertifierInfos)){
            mCertifierInfos = new CopyOnWriteArrayList<>();
            mCertifierInfos.add("");
            mCertifierListAdapter.setItems(mCertifierInfos);
        }
        mListView.setAdapter(mCertifierListAdapter);

        // Non-empty JSON replaces whatever items were set above.
        if (!StringUtils2.isEmpty(json)){
            mCertifierListAdapter.setItemsFromJson(json);
        }else {
            mCertifierListAdapter.setItems(mCertifierInfos);
        }

        mView = new View(this);
        // Full width (-1 is MATCH_PARENT) and zero height.
        mLayoutParams = new AbsListView.LayoutParams(-1,0);
        mView.setLayoutParams(mLayoutParams);

    }

    private void setTitle() {
        setIcon(1);
        setIconClickListener(new FinishActivityClickListener());
        setLeftText(R.string.certifier_title);
        setRightText(R.string.app_save);
        setRightVisibility(true);
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Returns the adapter's current contents as JSON, whichever source filled it.
                intent.putExtra("certifier_json", mCertifierListAdapter.toJson());
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });
        setContentBackground(R.color.usual_bg_gray);
    }
}
