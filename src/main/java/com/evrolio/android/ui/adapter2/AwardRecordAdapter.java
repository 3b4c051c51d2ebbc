/*
 * Renders award records as RecyclerView rows framed by a 10dp white spacer at the top and a footer
 * layout at the bottom. getItemCount adds the two frame slots only when there are records.
 * getItemViewType maps position 0 to the spacer (3), the last position to the footer (2) and
 * everything else to a record row (1). onBindViewHolder shifts each record position down by one to
 * index the list, and setRecords swaps the list and redraws every row.
 */
package com.evrolio.android.ui.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.network.result.AwardRecordItem;
import com.evrolio.android.ui.viewholder.EmptyViewHolder;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.util.StringUtils2;

import java.util.List;

public class AwardRecordAdapter extends RecyclerView.Adapter {

    private List<AwardRecordItem> records;

    @Override
    public int getItemCount() {
        if (ListUtils.isEmpty(records)) return 0;
        // Two extra slots hold the spacer and the footer; for example 3 records give 5 items, with
        // records at positions 1 to 3 and the footer at 4.
        return records.size()+2;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position that is neither the first nor the last defaults to type 1, a record row.
        int ret = 1;
        if (position == 0) {
            ret = 3;
        } else if (position == getItemCount() - 1) {
            ret = 2;
        }
        return ret;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 2) {
            holder = new AwardFooterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.award_record_footer, parent, false));
        } else if(3==viewType) {
            View view = new View(parent.getContext());
            // The spacer is built in code rather than inflated, with its height converted from
            // 10dp to pixels.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, StringUtils2.dpToPx(10.0F));
            view.setBackgroundColor(0xffffffff);
            view.setLayoutParams(layoutParams);
            holder = new EmptyViewHolder(view);
        }else{
            holder = new AwardRecordHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.award_record_item, parent, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Position minus one skips the spacer; the spacer and footer holders are not
        // AwardRecordHolder, so they are never bound to a record.
        if (holder instanceof AwardRecordHolder&&!ListUtils.isEmpty(records)) {
            ((AwardRecordHolder) holder).bind(records.get(position-1));
        }
    }

    public void setRecords(List<AwardRecordItem> records) {
        // The adapter keeps the caller's list reference, so later changes to that list show up
        // only after another refresh.
        this.records = records;
        notifyDataSetChanged();
    }

    private static class AwardFooterHolder extends RecyclerView.ViewHolder {

        public AwardFooterHolder(View itemView) {
            super(itemView);
        }
    }

    private static class AwardRecordHolder extends RecyclerView.ViewHolder {

        private TextView verifyTypeName;
        private TextView mobileNumber;
        private TextView finishTime;
        private TextView inviteState;

        public AwardRecordHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            verifyTypeName = (TextView) itemView.findViewById(R.id.verify_type_name);
            mobileNumber = (TextView) itemView.findViewById(R.id.mobile_number);
            finishTime = (TextView) itemView.findViewById(R.id.finish_time);
            inviteState = (TextView) itemView.findViewById(R.id.invite_state);
        }

        /**
         * Success shows the reward amount prefixed with "+" in orange, failure shows the failure
         * reason in grey, and any other state shows a fixed grey label.
         */
        public void bind(AwardRecordItem awardRecordItem) {
            verifyTypeName.setText(awardRecordItem.getEvent_name());
            mobileNumber.setText(awardRecordItem.getMobile());
            finishTime.setText(awardRecordItem.getFinish_time());
            // Success is checked first, so an item reporting both success and failure is shown as
            // a success.
            if (awardRecordItem.isSuccess()) {
                inviteState.setTextColor(0xFFFB6029);
                inviteState.setText("+" + StringUtils2.formatAmount(awardRecordItem.getReward_amount()));
            } else if (awardRecordItem.isFailed()) {
                inviteState.setTextColor(0xFF666666);
                inviteState.setText(awardRecordItem.getFailed_reason());
            } else {
                inviteState.setTextColor(0xFF666666);
                inviteState.setText("未结算");
            }
        }
    }
}
