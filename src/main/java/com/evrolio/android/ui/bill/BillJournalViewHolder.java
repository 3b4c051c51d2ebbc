/*
 * Renders one bill entry: date and time, payment thumbnail, signed amount, title, description and
 * a divider that depends on position. Entries linked to an order open the order detail screen.
 * Because holders are recycled, bind resets every position-dependent property on each call:
 * divider visibility, its margin, and the click listener.
 */
package com.evrolio.android.ui.bill;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.evrolio.android.R;
import com.evrolio.android.util.TimeUtil;
import com.evrolio.android.util.StringUtils2;
import com.evrolio.android.network.result.BillJournal;
import com.evrolio.android.oss.OssImageUrls;
import com.evrolio.android.ui.activity.OrderDetailActivity;

import java.util.Calendar;

public class BillJournalViewHolder extends RecyclerView.ViewHolder {
    private View rootView;
    private TextView dayView;
    private TextView timeView;
    private ImageView paymentIcon;
    private TextView amountView;
    private TextView titleView;
    private View dividerView;
    private TextView descriptionView;

    public BillJournalViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        initViews();
    }

    private void initViews() {
        dayView = (TextView) rootView.findViewById(R.id.bill_day);
        timeView = (TextView) rootView.findViewById(R.id.bill_time);
        paymentIcon = (ImageView) rootView.findViewById(R.id.payment_icon);
        amountView = (TextView) rootView.findViewById(R.id.amount);
        titleView = (TextView) rootView.findViewById(R.id.bill_title);
        dividerView = rootView.findViewById(R.id.item_divider);
        descriptionView = (TextView) rootView.findViewById(R.id.bill_description);
    }

    public void bind(final BillJournal bill, boolean isFirstItem, boolean isLastItem) {
        Calendar calendar = Calendar.getInstance();
        // Trade time is in seconds, so it is multiplied by 1000 for Calendar's milliseconds.
        calendar.setTimeInMillis(bill.getTrade_time() * 1000);

        TimeUtil.getWeekdayLabel(bill.getTrade_time() * 1000L);

        // Calendar.MONTH counts from 0, hence the +1. A trade on March 5 passes 3 and 5 to
        // formatTwoDigits.
        dayView.setText(StringUtils2.formatTwoDigits(calendar.get(Calendar.MONTH) + 1) + "-"
                + StringUtils2.formatTwoDigits(calendar.get(Calendar.DAY_OF_MONTH)));
        // Only the minutes go through formatTwoDigits. The hour is concatenated as a plain int.
        timeView.setText(calendar.get(Calendar.HOUR_OF_DAY) + ":"
                + StringUtils2.formatTwoDigits(calendar.get(Calendar.MINUTE)));

        Picasso.with(rootView.getContext())
                .load(bill.getThumb() + OssImageUrls.myBillItemThumb())
                .into(paymentIcon);

        // Comparing against the literal tolerates a null flow. Only "income" gets "+", and every
        // other value, null included, gets "-".
        if ("income".equals(bill.getFlow())) {
            amountView.setText("+" + StringUtils2.formatAmount(bill.getAmount()));
        } else {
            amountView.setText("-" + StringUtils2.formatAmount(bill.getAmount()));
        }

        titleView.setText(bill.getTitle());
        
        // The first entry gets a divider indented 16dp, the last gets a full-width divider, and
        // entries in between get none. When an entry is both first and last, the first branch
        // wins. Each branch sets the margin explicitly so a recycled view does not keep the
        // previous row's value.
        if (isFirstItem) {
            dividerView.setVisibility(View.VISIBLE);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) dividerView.getLayoutParams();
            lp.leftMargin = StringUtils2.dpToPx(16f);
            dividerView.setLayoutParams(lp);
        } else if (isLastItem) {
            dividerView.setVisibility(View.VISIBLE);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) dividerView.getLayoutParams();
            lp.leftMargin = 0;
            dividerView.setLayoutParams(lp);
        } else {
            dividerView.setVisibility(View.GONE);
        }

        descriptionView.setText(bill.getDesc());

        // Only a bill whose data carries a positive order number is clickable.
        if (bill.getData() != null && bill.getData().getOrder_no() > 0) {
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OrderDetailActivity.start(view.getContext(),
                            OrderDetailActivity.BACK_TYPE_OTHER,
                            -1,
                            bill.getData().getOrder_no(),
                            false);
                }
            });
        } else {
            // Clearing the listener stops a recycled row from opening the previous bill's order.
            rootView.setOnClickListener(null);
        }
    }
}
