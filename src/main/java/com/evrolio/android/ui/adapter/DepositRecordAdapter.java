/*
 * Lists DepositRecord entries, one row per record, with the title, a signed whole-number amount
 * with a currency suffix, a status label and a formatted trade time. Each newly inflated row gets
 * a holder that caches its views and is stored as the row's tag; recycled rows reuse it. The
 * divider is hidden on the final row only.
 */
package com.evrolio.android.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.network.result.DepositRecord;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.util.TimeUtil;

import java.util.List;

public class DepositRecordAdapter extends BaseAdapter {
    private List<DepositRecord> records;
    public void setRecords(List<DepositRecord> records) {
        this.records = records;
        notifyDataSetChanged();
    }

    @Override public int getCount() {
        return ListUtils.getSize(records);
    }

    @Override public Object getItem(int position) {
        return ListUtils.get(records, position);
    }

    @Override public long getItemId(int position) {
        return position;
    }

    /**
     * The holder is created only for freshly inflated rows and then always read back from the tag,
     * so both paths end with the same holder.
     */
    @Override public View getView(int position, View convertView, ViewGroup parent) {
        DepositRecordViewHolder holder;
        if(convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.deposit_record_item,
                    parent, false);
            holder = new DepositRecordViewHolder(convertView);
            convertView.setTag(holder);
        }
        holder = (DepositRecordViewHolder) convertView.getTag();
        // Passing isLast lets the holder hide the divider under the final row and restore it on
        // recycled rows.
        holder.bind(records.get(position), position == getCount() - 1);
        return convertView;
    }

    private static class DepositRecordViewHolder {
        private TextView titleText;
        private TextView amountText;
        private TextView timeText;
        private TextView stateText;
        private View divider;

        public DepositRecordViewHolder(View convertView) {
            bindViews(convertView);
        }

        private void bindViews(View convertView) {
            titleText = (TextView) convertView.findViewById(R.id.record_name);
            amountText = (TextView) convertView.findViewById(R.id.record_amount);
            timeText = (TextView) convertView.findViewById(R.id.record_time);
            stateText = (TextView) convertView.findViewById(R.id.record_state);
            divider = convertView.findViewById(R.id.record_divider);
        }

        private void bind(DepositRecord record, boolean isLast) {
            if(isLast) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
            titleText.setText(record.getTitle());
            // isInject selects a plus sign, anything else a minus. If the amount carries a
            // fraction, the (int) cast drops it, so 150.7 shows as +150 with the suffix.
            String sign = record.isInject() ? "+" : "-";
            amountText.setText(sign + (int)record.getTrade_amount() + "元");
            // isSuccess is checked before isInProcess; a record that is neither gets the failure
            // label.
            if(record.isSuccess()) {
                stateText.setText("成功");
            } else if(record.isInProcess()) {
                stateText.setText("审核中");
            } else {
                stateText.setText("失败");
            }
            timeText.setText(TimeUtil.formatDateTime(record.getTrade_time()));
        }
    }
}
