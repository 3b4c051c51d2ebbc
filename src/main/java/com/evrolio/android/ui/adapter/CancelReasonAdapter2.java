/*
 * Shows a list of cancel reasons in which one row at a time can be checked, like a radio group
 * built from checkboxes. setReasons supplies an ordered map whose keys are the displayed texts,
 * and the map's insertion order fixes each row's position. The single selectedPosition field
 * starts at -1, meaning nothing is chosen, and changes through checkbox clicks or selectReason.
 * Each change goes through notifyDataSetChanged, which here calls back into the owning activity's
 * populateLayout.
 */
package com.evrolio.android.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.ui.activity.ChooseRefundReasonActivity;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.StringUtils2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CancelReasonAdapter2 extends BaseAdapter {
    public ChooseRefundReasonActivity activity;

    public CancelReasonAdapter2(ChooseRefundReasonActivity activity) {
        this.activity = activity;
    }

    private static class ViewHolder {
        private TextView reasonText;
        private CheckBox checkBox;
    }

    /**
     * Keys are the row labels; values are what selectReason matches against and what getItem
     * returns.
     */
    private LinkedHashMap<String, String> reasons;
    /**
     * Snapshot of the map's keys in iteration order, so list positions map to keys; it stays null
     * until a non-empty map is set, which keeps getCount at 0.
     */
    private List<String> reasonKeys;

    /**
     * The checkbox listener is attached before the checked state is restored, so any state change
     * the restore causes reaches this row's listener rather than one left over from the view's
     * previous position.
     */
    private void bindView(final ViewHolder holder, final int position, View convertView) {
        holder.reasonText.setText(reasonKeys.get(position));
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking a row stores it as the selection and refreshes, so every other row is
                // rebound unchecked.
                if (isChecked) {
                    selectedPosition = position;
                    notifyDataSetChanged();
                    UiUtils.hideKeyboard(buttonView.getContext(), buttonView);
                } else if (selectedPosition == position) { //必须点其它位置，否则不让取消
                    holder.checkBox.setChecked(true);
                }
            }
        });
        holder.checkBox.setChecked(position == selectedPosition);
        // Tapping anywhere on the row toggles its checkbox through performClick and reaches the
        // same listener as a direct tap on the box.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.checkBox.performClick();
            }
        });

    }

    private int selectedPosition = -1;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public String getReason(int position) {
        return reasonKeys.get(position);
    }


    /**
     * Searches values, not keys: with reasons {"A"→"1", "B"→"2"}, selectReason("2") finds key "B"
     * and selects position 1. With no matching value the previous selection stays, but the refresh
     * still runs.
     */
    public void selectReason(String reasonStr) {

        String reason = null;
        for (Map.Entry<String, String> entry : reasons.entrySet()) {
            if (entry.getValue().equals(reasonStr)) {
                reason = entry.getKey();
                break;
            }
        }
        if (!StringUtils2.isEmpty(reason)) {
            selectedPosition = reasonKeys.indexOf(reason);
        }
        notifyDataSetChanged();

    }


    public void setReasons(LinkedHashMap<String, String> reasons) {
        this.reasons = reasons;
        if (reasons != null && reasons.size() > 0) {
            reasonKeys = new ArrayList<>();
            for (String key : reasons.keySet()) {
                reasonKeys.add(key);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return reasonKeys == null ? 0 : reasonKeys.size();
    }

    @Override
    public Object getItem(int position) {
        return reasons.get(reasonKeys.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cancel_order_list_item, parent,
                    false);
            holder = new ViewHolder();
            holder.reasonText = (TextView) convertView.findViewById(R.id.cancel_reason);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cancel_check_box);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindView(holder, position, convertView);
        return convertView;
    }


    /**
     * Routes every refresh to the activity's populateLayout, so selection changes and setReasons
     * reach the screen by rebuilding the activity's layout.
     */
    @Override
    public void notifyDataSetChanged() {
        activity.populateLayout();
    }
}
