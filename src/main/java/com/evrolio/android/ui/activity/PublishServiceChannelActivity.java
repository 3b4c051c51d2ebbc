/*
 * Edits a service's channel (online, offline, or both), a city picked from a grid, and a free
 * region text of up to 15 characters. When Save passes verify, it returns all three to the caller.
 * The city list comes from DataCache or, when that is empty, from a network request whose result
 * is then cached. Three checkbox listeners share mChannel and keep exactly one box checked once
 * one is chosen. Checking offline or both unchecks the others, while online takes effect only
 * after a confirm dialog that clears the city and disables the grid and text. Initial values from
 * the intent are applied by simulated clicks, so they pass through the same listeners.
 */
package com.evrolio.android.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.Region;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.storage.DataCache;
import com.evrolio.android.ui.adapter.RegionAdapter2;
import com.evrolio.android.ui.listener.FinishActivityClickListener;
import com.evrolio.android.ui.listener.SimpleTextWatcher;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.StringUtils2;

import java.util.List;

public class PublishServiceChannelActivity extends BaseTitleActivity {

    /**
     * Region text limit, enforced by the text watcher and shown in the "(n/15)" counter.
     */
    private static final int MAX_REGION_TEXT_COUNT = 15;
    private View mOnlineContainer;
    private CheckBox mOnlineCheckbox;
    private View mOfflineContainer;
    private CheckBox mOfflineCheckbox;
    private EditText mRegionEdit;
    private View mBothContainer;
    private CheckBox mBothCheckbox;
    private TextView mRegionCount;
    /**
     * The cached list from DataCache, or else the network result, which is then cached.
     */
    private List<Region> mCities;
    private GridView mGridView;
    private RegionAdapter2 mAdapter;
    /**
     * The chosen city: null until one is picked or passed in, and reset to null when switching to
     * online.
     */
    private Region mCity;
    /**
     * Holds "online", "offline" or "online,offline", or is empty when the caller passes none; set
     * by the checkbox listeners and the confirm dialog.
     */
    private String mChannel;
    /**
     * Only the initial region text from the intent; Save reads the text from mRegionEdit instead.
     */
    private String mRegion;
    private TextView mRegionHint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_service_channel);
        setTitle();
        getIntentData();
        initView();
        // Runs after initView because both branches fill mAdapter.
        getCities();
    }


    private void getCities() {
        if (DataCache.getInstance().getRegions() != null) {
            mCities = DataCache.getInstance().getRegions();
            mAdapter.setRegions(mCities);
            if (mCity != null) {
                // The loop does not break, so if the same region id appeared at indexes 2 and 5,
                // index 5 would end up selected.
                for (int i = 0; i < mCities.size(); i++) {
                    if (mCity.getRegion_id() == mCities.get(i).getRegion_id()) {
                        mAdapter.setSelectedIndex(i);
                    }
                }
            }
        } else {
            // Used only when nothing is cached, and only a non-null result whose isType() is true
            // fills the grid and the cache.
            HttpManager.getInstance().getApiManagerProxy().getRegionList(0,
                    "service")
                    .subscribe(new LifecycleSubscriber(this) {

                        @Override
                        public void onNext(Object o) {
                            // Cast because LifecycleSubscriber delivers an untyped Object.
                            handleRegionListResult((BaseResult<List<Region>>) o);
                        }

                        public void handleRegionListResult(BaseResult<List<Region>> result) {
                            super.onNext(result);
                            if (null != result && result.isType()) {
                                mCities = result.getData();
                                DataCache.getInstance().setRegions(mCities);
                                mAdapter.setRegions(mCities);
                                if (mCity != null) {
                                    for (int i = 0; i < mCities.size(); i++) {
                                        if (mCity.getRegion_id() == mCities.get(i).getRegion_id()) {
                                            mAdapter.setSelectedIndex(i);
                                        }
                                    }
                                }
                            }

                        }
                    });
        }
    }

    private void getIntentData() {
        mChannel = getIntent().getStringExtra("channel");
        mCity = getIntent().getParcelableExtra("city");
        mRegion = getIntent().getStringExtra("region");

    }


    private void initView() {
        mGridView = (GridView) findViewById(R.id.grid_view);
        mAdapter = new RegionAdapter2();
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Cities can be picked only for offline or both; taps are ignored while the
                // channel is online or not yet set.
                if (!"online".equals(mChannel) && !StringUtils2.isEmpty(mChannel)) {
                    mCity = (Region) mAdapter.getItem(position);
                    mAdapter.setSelectedIndex(position);
                }
            }
        });

        mOnlineContainer = findViewById(R.id.online_service_container);
        mOnlineCheckbox = (CheckBox) findViewById(R.id.online_service_checkbox);
        mOfflineContainer = findViewById(R.id.offline_service_container);
        mOfflineCheckbox = (CheckBox) findViewById(R.id.offline_service_checkbox);
        mBothContainer = findViewById(R.id.online_and_offline_container);
        mBothCheckbox = (CheckBox) findViewById(R.id.online_and_offline);
        // Listeners are attached before initChannel simulates the initial click, so that click
        // runs through them.
        setCheckBox();
        mRegionEdit = (EditText) findViewById(R.id.region_edit);
        mRegionCount = (TextView) findViewById(R.id.region_count);
        mRegionCount.setText("(0/" + MAX_REGION_TEXT_COUNT + ")");
        initRegion();
        // Must be looked up before initChannel, whose offline and both listeners recolour it.
        mRegionHint = (TextView) findViewById(R.id.region_hint);
        initChannel();
    }

    private void initChannel() {
        if (!StringUtils2.isEmpty(mChannel)) {
            if ("online".equals(mChannel)) {
                // performClick toggles the box and fires its listener. For "online" that listener
                // sees mChannel already set to online, so no dialog opens.
                mOnlineCheckbox.performClick();
            } else if ("offline".equals(mChannel)) {
                mOfflineCheckbox.performClick();
            } else if ("online,offline".equals(mChannel)) {
                mBothCheckbox.performClick();
            }
        }
    }

    private void initRegion() {
        // The initial text is set before the watcher is added, so it is not trimmed: an
        // 18-character region shows "(18/15)" until it is edited.
        if (!StringUtils2.isEmpty(mRegion)) {
            mRegionEdit.setText(mRegion);
            mRegionEdit.setSelection(mRegion.length());
            mRegionCount.setText("(" + mRegion.length() + "/" + MAX_REGION_TEXT_COUNT + ")");
        }
        mRegionEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Example: pasting 20 characters removes positions 15 to 20, leaving 15. The
                // replace fires this watcher again, which then only updates the counter to
                // "(15/15)".
                if (s.length() > MAX_REGION_TEXT_COUNT) {
                    s.replace(MAX_REGION_TEXT_COUNT, s.length(), "");
                }
                mRegionCount.setText("(" + s.length() + "/" + MAX_REGION_TEXT_COUNT + ")");
            }
        });
    }

    private void setCheckBox() {
        mOnlineCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking online while another channel, or none, is active is undone at once and
                // passed to the confirm dialog. The box is checked again only when the user
                // confirms.
                if (isChecked && !"online".equals(mChannel)) {
                    mOnlineCheckbox.setChecked(false);
                    createConfirmDialog().show();
                } else {
                    // Unchecking the only checked box puts it straight back, so a tap cannot leave
                    // no box checked. CompoundButton does not call the listener again for a change
                    // made during its own callback.
                    if (!mOfflineCheckbox.isChecked() && !mBothCheckbox.isChecked()) {
                        mOnlineCheckbox.setChecked(true);
                    }
                }
            }
        });
        mOnlineContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnlineCheckbox.performClick();
            }
        });

        mOfflineCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Unchecking the other boxes fires their listeners, which see this box checked
                    // and so leave them off.
                    mOnlineCheckbox.setChecked(false);
                    mBothCheckbox.setChecked(false);
                    mChannel = "offline";
                    mRegionEdit.setEnabled(true);
                    mAdapter.setEnabled(true);
                    // 0xff999999 is the enabled grey; the confirm dialog switches these to the
                    // lighter 0xffc6c6c6.
                    mRegionHint.setTextColor(0xff999999);
                    mRegionEdit.setHintTextColor(0xff999999);
                } else {
                    // Same rule as the online box: the last checked box cannot be unchecked by a
                    // tap.
                    if (!mOnlineCheckbox.isChecked() && !mBothCheckbox.isChecked()) {
                        mOfflineCheckbox.setChecked(true);
                    }
                }
            }
        });
        mOfflineContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOfflineCheckbox.performClick();
            }
        });

        mBothCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mOnlineCheckbox.setChecked(false);
                    mOfflineCheckbox.setChecked(false);
                    mChannel = "online,offline";
                    // Re-enables the region edit and the city grid, and restores the enabled grey.
                    mRegionEdit.setEnabled(true);
                    mAdapter.setEnabled(true);
                    mRegionHint.setTextColor(0xff999999);
                    mRegionEdit.setHintTextColor(0xff999999);
                } else {
                    if (!mOnlineCheckbox.isChecked() && !mOfflineCheckbox.isChecked()) {
                        mBothCheckbox.setChecked(true);
                    }
                }
            }
        });
        mBothContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBothCheckbox.performClick();
            }
        });
    }

    /**
     * Dialog shown before switching to online; only its confirm button is wired, and only that
     * button changes any state.
     */
    private Dialog createConfirmDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(R.layout.dialog_swith_channel);
        UiUtils.setupTransparentDialog(dialog);
        dialog.getWindow().setWindowAnimations(R.style.centerDialogAnim);
        dialog.findViewById(R.id.confirm_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mChannel must be "online" before the online box is checked, so that its listener
                // takes the else branch instead of unchecking the box and opening another dialog.
                mChannel = "online";
                mRegionEdit.setEnabled(false);
                mOnlineCheckbox.setChecked(true);
                mOfflineCheckbox.setChecked(false);
                mBothCheckbox.setChecked(false);
                // Clears the grid selection and mCity, so switching back to offline needs a new
                // city pick before verify passes.
                mAdapter.setSelectedIndex(-1);
                mAdapter.setEnabled(false);
                mCity = null;

                // Empties the region text, and the watcher resets the counter to "(0/15)".
                mRegionEdit.setText("");
                mRegionEdit.setHintTextColor(0xffc6c6c6);
                mRegionHint.setTextColor(0xffc6c6c6);
                dialog.dismiss();
            }
        });
        return dialog;
    }


    private void setTitle() {
        setIcon(1);
        setIconClickListener(new FinishActivityClickListener());
        setLeftText(R.string.service_channel);
        setRightText(R.string.app_save);
        setRightVisibility(true);
        setTitleBarBackground(R.color.white);
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is returned while verify fails, and verify shows its own toast.
                if (verify()) {
                    Intent intent = new Intent();
                    intent.putExtra("channel", mChannel);
                    intent.putExtra("city", mCity);
                    intent.putExtra("region", mRegionEdit.getEditableText().toString());
                    // Result code 0 is the value of RESULT_CANCELED, so the caller must read the
                    // extras. "city" is null for online, and "region" is the current edit text,
                    // which may be empty.
                    setResult(0, intent);
                    finish();
                }
            }
        });
        setContentBackground(R.color.usual_bg_gray);
    }


    /**
     * Requires a channel, plus a city for offline or both. Online passes with no city, and the
     * region text is never required.
     */
    private boolean verify() {
        if (StringUtils2.isEmpty(mChannel)) {
            UiUtils.showToast(this, R.string.please_choose_service_channel);
            return false;
        } else if ((mChannel.equals("online,offline") || mChannel.equals("offline")) && mCity == null) {
            UiUtils.showToast(this, R.string.please_choose_offline_city);
            return false;
        }
        return true;
    }
}
