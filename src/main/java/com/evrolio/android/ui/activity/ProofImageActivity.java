/*
 * Displays a swipeable pager of proof images passed in as a parcelable list, opening at a chosen
 * index. The title shows the 1-based page number: setTitle sets it for the start index, and a
 * page-change listener rewrites it on each swipe.
 */
package com.evrolio.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.evrolio.android.R;
import com.evrolio.android.network.result.Proof;
import com.evrolio.android.ui.adapter.pager.ProofPagerAdapter;
import com.evrolio.android.ui.listener.FinishActivityClickListener;

import java.util.ArrayList;
import java.util.List;

public class ProofImageActivity extends BaseBlackTitleActivity {

    public static final String INTENT_KEY_PROOF_LIST = "proof_list";
    public static final String INTENT_KEY_PROOF_INDEX = "proof_index";

    private ViewPager mViewPager;
    private ProofPagerAdapter mProofViewPagerAdapter;
    private List<Proof> mProofList;
    private int mStartIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proof_image);
        // Read first because setTitle needs mStartIndex for the initial page number.
        getIntentData();
        setTitle();
        initView();
    }

    private void getIntentData() {
        // Null when the caller passed no list; it is handed to the adapter as it is.
        mProofList = getIntent().getParcelableArrayListExtra(INTENT_KEY_PROOF_LIST);
        mStartIndex = getIntent().getIntExtra(INTENT_KEY_PROOF_INDEX, 0);
    }


    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mProofViewPagerAdapter = new ProofPagerAdapter();
        mProofViewPagerAdapter.setProofs(mProofList);
        mViewPager.setAdapter(mProofViewPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Position is 0-based, so the second page (position 1) is shown as 2.
                setLeftText(String.format(getResources().getString(R.string.proof_number), (position + 1)));
            }
        });
        // The listener is attached before this jump, so any selection the jump reports already
        // updates the title.
        mViewPager.setCurrentItem(mStartIndex);
        // Keeps two pages on each side of the current one alive, so nearby images are not rebuilt
        // on every swipe.
        mViewPager.setOffscreenPageLimit(2);
    }


    private void setTitle() {
        setIcon(2);
        setIconClickListener(new FinishActivityClickListener());
        setLeftText(String.format(getResources().getString(R.string.proof_number), (mStartIndex + 1)));
    }

    public static void start(Context context, ArrayList<Proof> proof, int position) {
        Intent intent = new Intent(context, ProofImageActivity.class);
        intent.putParcelableArrayListExtra(INTENT_KEY_PROOF_LIST, proof);
        intent.putExtra(INTENT_KEY_PROOF_INDEX, position);
        context.startActivity(intent);
    }
}
