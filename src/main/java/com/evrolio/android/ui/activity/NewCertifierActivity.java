/*
 * Edits a list of certifier entries: up to MAX_ITEM rows, each holding at most MAX_INFO_COUNT
 * characters. mCertifierInfo is the single model, and each row's text watcher writes its text back
 * into it by index. Rows are views in mLinearLayout with the add button kept as the last child.
 * populateView rebuilds every row from the list and reuses detached row views through mCache. Save
 * returns the non-empty entries as a JSON array under certifier_json. Back compares the current
 * JSON with the snapshot taken in onCreate and asks before discarding edits.
 */
package com.evrolio.android.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.evrolio.android.R;
import com.evrolio.android.util.StringUtils2;
import com.evrolio.android.ui.dialog.OneLineTipsDialog;
import com.evrolio.android.ui.dialog.SaveTipsDialog;
import com.evrolio.android.ui.listener.EditScrollTouchListener;
import com.evrolio.android.ui.listener.SimpleTextWatcher;
import com.evrolio.android.ui.listener.SoftInputPaddingListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class NewCertifierActivity extends BaseTitleActivity {
    /**
     * Per-entry character limit, enforced by trimming in the row's afterTextChanged.
     */
    private static final int MAX_INFO_COUNT = 200;
    /**
     * Row limit; the add button is hidden whenever the list holds exactly this many entries.
     */
    private static final int MAX_ITEM = 9;
    private List<String> mCertifierInfo = new ArrayList<>();
    private ScrollView mScrollView;
    private LinearLayout mLinearLayout;
    private View mAddView;
    /**
     * Row views detached by populateView, polled by instantiateAndInitView before it inflates new
     * ones.
     */
    private LinkedList<View> mCache = new LinkedList<>();
    /**
     * Text size of 15dp in pixels, handed to each row's EditScrollTouchListener.
     */
    private TextPaint mTextPaint;
    private StaticLayout mStaticLayout;
    /**
     * JSON snapshot of the entries at the end of onCreate; onBackPressed compares against it.
     */
    private String mLastJson = "";

    /**
     * A non-empty certifierJson takes precedence over the certifier list; see getIntentData.
     */
    public static void startForResult(Activity activity, String certifierJson, ArrayList<String> certifier, int requestCode) {
        Intent intent = new Intent(activity, NewCertifierActivity.class);
        intent.putExtra("certifier_json", certifierJson);
        intent.putExtra("certifier", certifier);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_certifier);
        mTextPaint = new TextPaint();
        mTextPaint.setTextSize(StringUtils2.dpToPx(15.0F));
        setTitle();
        getIntentData();
        initView();
        // The snapshot is taken after initView, so a blank row added for an empty list is
        // included. Blank entries are skipped in the JSON, so an empty start still snapshots as
        // "[]".
        mLastJson = createHttpJsonString();
    }

    private void getIntentData() {
        String json = getIntent().getStringExtra("certifier_json");
        if (StringUtils2.isEmpty(json)) {
            mCertifierInfo = getIntent().getStringArrayListExtra("certifier");
            if (mCertifierInfo == null) {
                mCertifierInfo = new ArrayList<>();
            }
        } else {
            // Gson parses into a raw ArrayList, so the JSON must be an array of strings: entries
            // are later read back as String.
            mCertifierInfo = new Gson().fromJson(json, ArrayList.class);
        }
    }

    private void initView() {
        mScrollView = (ScrollView) findViewById(R.id.scroll_view);
        mLinearLayout = (LinearLayout) findViewById(R.id.linear_layout);
        mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new SoftInputPaddingListener(mScrollView));
        mAddView = findViewById(R.id.add_view);
        mAddView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addView();
            }
        });
        // populateView runs after mAddView is found, because it re-appends that view after the
        // rows.
        populateView();
    }

    /**
     * New rows go in at index size, just before the add button. For example, with 3 entries the
     * row gets position 3, label 4, and the list grows to 4. At MAX_ITEM the click is ignored.
     */
    private void addView() {
        int size = mCertifierInfo.size();
        if (size != MAX_ITEM) {
            View contentView = instantiateAndInitView(size, "");
            mLinearLayout.addView(contentView, size);
            // The placeholder is added after the row is bound, which is safe: the row's watcher
            // writes to this index only on a later text change.
            mCertifierInfo.add("");
            if (mCertifierInfo.size() == MAX_ITEM) {
                mAddView.setVisibility(View.GONE);
            } else {
                mAddView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void populateView() {
        // recycle the item views; the last child is the add button
        for (int i = 0; i < mLinearLayout.getChildCount() - 1; i++) {
            View view = mLinearLayout.getChildAt(i);
            // push adds to the front and poll takes from the front, so recycled rows come back in
            // reverse order. This is harmless because every bind resets a row completely.
            mCache.push(view);
        }
        // Detaches the recycled rows as well as the add button, so both can be added back below.
        mLinearLayout.removeAllViews();
        int size = mCertifierInfo.size();
        // An empty list gets one blank entry, so there is always at least one row to type into.
        if (size == 0) {
            mCertifierInfo.add("");
            size = 1;
        }
        for (int i = 0; i < size; i++) {
            View contentView = instantiateAndInitView(i, mCertifierInfo.get(i));
            mLinearLayout.addView(contentView, i);
        }
        mLinearLayout.addView(mAddView);
        if (mCertifierInfo.size() == MAX_ITEM) {
            mAddView.setVisibility(View.GONE);
        } else {
            mAddView.setVisibility(View.VISIBLE);
        }
    }

    private void removeItem(int position) {
        // Removing an entry shifts later entries down one index. populateView then rebinds every
        // row so each row's captured position matches again. For example, removing position 1 of 3
        // makes the old third row position 1, labelled 2.
        mCertifierInfo.remove(position);
        populateView();
        if (mCertifierInfo.size() == MAX_ITEM) {
            mAddView.setVisibility(View.GONE);
        } else {
            mAddView.setVisibility(View.VISIBLE);
        }
    }

    private View instantiateAndInitView(final int position, String info) {
        // poll returns null when the cache is empty, which triggers inflation. A reused view
        // already carries its holder in its tag.
        View contentView = mCache.poll();
        final CertifierViewHolder viewHolder;
        if (contentView == null) {
            contentView = LayoutInflater.from(this).inflate(R.layout.certifier_list_view_item, mLinearLayout, false);
            viewHolder = new CertifierViewHolder();
            viewHolder.nameView = (TextView) contentView.findViewById(R.id.certifier_name);
            viewHolder.infoEdit = (EditText) contentView.findViewById(R.id.certify_info);
            viewHolder.dividerView = contentView.findViewById(R.id.certifier_divider);
            viewHolder.countView = (TextView) contentView.findViewById(R.id.certify_info_text_count);
            viewHolder.deleteContainer = contentView.findViewById(R.id.delete_item_icon_container);
            contentView.setTag(viewHolder);
        } else {
            viewHolder = (CertifierViewHolder) contentView.getTag();
        }
        // The touch and delete listeners are replaced on every bind, so they capture the row's
        // current position.
        viewHolder.infoEdit.setOnTouchListener(new EditScrollTouchListener(viewHolder.infoEdit, mTextPaint));
        viewHolder.deleteContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a single entry, delete clears the text instead of removing the row.
                // Clearing goes through the watcher, so the list entry becomes "".
                if (mCertifierInfo.size() > 1) {
                    Dialog dialog = createDialog(position, v.getContext());
                    dialog.show();
                } else {
                    viewHolder.infoEdit.setText("");
                }
            }
        });
        // The label is 1-based, e.g. position 0 is shown as number 1.
        viewHolder.nameView.setText(String.format(viewHolder.nameView.getResources().getString(R.string.certifier_number), position + 1));
        // The old watcher is detached before setText. Otherwise a reused row's watcher, still
        // holding its previous position, would write this text into the wrong entry.
        viewHolder.infoEdit.removeTextChangedListener(viewHolder.textWatcher);
        if (!StringUtils2.isEmpty(info)) {
            viewHolder.infoEdit.setText(info);
            viewHolder.countView.setText(info.length() + "/" + MAX_INFO_COUNT);
        } else {
            viewHolder.infoEdit.setText("");
            viewHolder.countView.setText("0/" + MAX_INFO_COUNT);
        }
        // Trimming calls replace, which fires afterTextChanged again; that second pass is within
        // the limit. For example, pasting up to 210 characters leaves 200, the counter shows
        // 200/200, and the trimmed text is stored.
        viewHolder.textWatcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable edit) {
                if (edit.length() > MAX_INFO_COUNT) {
                    edit.replace(MAX_INFO_COUNT, edit.length(), "");
                }
                viewHolder.countView.setText(edit.length() + "/" + MAX_INFO_COUNT);
                mCertifierInfo.set(position, edit.toString());
            }
        };
        viewHolder.infoEdit.addTextChangedListener(viewHolder.textWatcher);
        // Only the first row hides its divider.
        if (position == 0) {
            viewHolder.dividerView.setVisibility(View.GONE);
        } else {
            viewHolder.dividerView.setVisibility(View.VISIBLE);
        }
        return contentView;
    }

    /**
     * The position is captured when the row is bound; confirming removes that entry and closes the
     * dialog.
     */
    private Dialog createDialog(final int position, Context context) {
        final OneLineTipsDialog dialog = new OneLineTipsDialog(context);
        dialog.setTitle("提示").setTips("是否删除此项证明人？").setSubmitText("确定")
                .setSubmitListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeItem(position);
                        dialog.dismiss();
                    }
                });
        return dialog;
    }

    private void setTitle() {
        setIcon(1);
        // The back icon goes through onBackPressed, so it gets the same unsaved-changes check as
        // the system back key.
        setIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setLeftText(R.string.certifier_title);
        setRightText(R.string.app_save);
        setRightVisibility(true);
        // Save returns the current entries as JSON in the result intent and closes the screen.
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("certifier_json", createHttpJsonString());
                setResult(RESULT_CANCELED, data);
                finish();
            }
        });
        setContentBackground(R.color.usual_bg_gray);
    }

    /**
     * Keeps non-empty entries in list order. For example, ["a", "", "b"] becomes ["a","b"].
     */
    public String createHttpJsonString() {
        JsonArray array = new JsonArray();
        for (String certifier : mCertifierInfo) {
            if (!StringUtils2.isEmpty(certifier)) {
                array.add(certifier);
            }
        }
        return array.toString();
    }

    @Override
    public void onBackPressed() {
        String currentJson = createHttpJsonString();
        // Both strings come from createHttpJsonString, so only a change in non-empty entries
        // counts as an edit. In that case a dialog offers to keep editing or to leave without the
        // changes.
        if ((mLastJson == null && currentJson == null) || (mLastJson != null && mLastJson.equals(currentJson))) {
            finish();
        } else {
            final SaveTipsDialog dialog = new SaveTipsDialog(this);
            dialog.setCancelSaveDraftListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setNotSaveDraftListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            });
            dialog.show();
        }
    }

    /**
     * Stored as the row's tag so a reused row keeps its subviews. textWatcher is kept so the next
     * bind can detach it.
     */
    private class CertifierViewHolder {
        private TextView nameView;
        private EditText infoEdit;
        private View dividerView;
        private TextView countView;
        private View deleteContainer;
        private TextWatcher textWatcher;

        public CertifierViewHolder() {}
    }
}
