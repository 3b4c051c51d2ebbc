/*
 * Shows the time-period heading for one group of bill entries, taking the text from
 * MyBillWrapper.getTimeDescription. The view lookup happens once, in the constructor, and bind can
 * be called again on reuse.
 */
package com.evrolio.android.ui.bill;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.model.MyBillWrapper;

public class BillHeaderViewHolder extends RecyclerView.ViewHolder {
    private View rootView;
    private TextView timeText;

    public BillHeaderViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        initViews();
    }

    private void initViews() {
        timeText = (TextView) rootView.findViewById(R.id.time_text);
    }

    public void bind(MyBillWrapper wrapper) {
        timeText.setText(wrapper.getTimeDescription());
    }
}
