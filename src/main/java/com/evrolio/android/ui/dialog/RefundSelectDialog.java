/*
 * List dialog of refund reasons. The adapter and the list view are wired in the constructor, so
 * setData and setOnItemClickListener can be called before show. setData hands an insertion-ordered
 * map to the adapter. getItem casts the adapter's item to String, and getItemText asks the adapter
 * for the key at that position.
 */
package com.evrolio.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evrolio.android.R;
import com.evrolio.android.ui.adapter.RefundSelectAdapter;
import com.evrolio.android.ui.util.UiUtils;

import java.util.LinkedHashMap;

public class RefundSelectDialog extends Dialog {

    private ListView listView;

    private RefundSelectAdapter adapter;

    public RefundSelectDialog(Context context) {
        super(context, R.style.dialog);
        initData();
    }

    private void initData() {
        // The adapter is created before initListView runs, because initListView attaches it as
        // soon as the list view is found.
        adapter = new RefundSelectAdapter();
        setContentView(R.layout.dialog_refund_select);
        initListView();
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.list_view);
        listView.setAdapter(adapter);
    }

    public String getItem(int position) {
        return (String) adapter.getItem(position);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void setData(LinkedHashMap<String, String> data) {
        adapter.setReasons(data);
    }

    public String getItemText(int position) {
        return adapter.getKeyAt(position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Transparency and the animation are applied on the first show, not in the constructor.
        UiUtils.setupTransparentDialog(this);
        getWindow().setWindowAnimations(R.style.centerDialogAnim);
    }

}
