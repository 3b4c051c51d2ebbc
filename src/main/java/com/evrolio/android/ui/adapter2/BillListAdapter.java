/*
 * Builds one RecyclerView list for either bill journals or withdraw records, grouped under
 * year-month header rows. Setting either list rebuilds the shared wrappers list of header and item
 * rows, plus a timeHeaders list holding the same headers in the same order, then refreshes the
 * whole view. Each row's view type comes from its wrapper. An optional footer row is appended
 * after all wrappers and toggled through setFooterVisible. The header lookup methods let callers
 * step between month headers by their time description and find a header's row position.
 */
package com.evrolio.android.ui.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrolio.android.R;
import com.evrolio.android.model.MyBillWrapper;
import com.evrolio.android.network.result.BillJournal;
import com.evrolio.android.network.result.WithdrawRecord;
import com.evrolio.android.ui.holder.NoMoreFooterViewHolder;
import com.evrolio.android.ui.bill.BillHeaderViewHolder;
import com.evrolio.android.ui.bill.BillJournalViewHolder;
import com.evrolio.android.ui.notification.withdraw.WithdrawRecordViewHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 我的账单/我的提现记录 列表adapter
 */

public class BillListAdapter extends RecyclerView.Adapter {

    /**
     * Flat row model: each header wrapper is followed by the records of its month, in input order.
     */
    private List<MyBillWrapper> wrappers;
    /**
     * Only the header rows, in the same order as in wrappers, used by the previous and next header
     * lookups.
     */
    private List<MyBillWrapper> timeHeaders;
    private List<BillJournal> journals;
    private List<WithdrawRecord> withdrawRecords;

    /**
     * When true, one extra row past the wrappers is reported as the no-more footer.
     */
    private boolean showFooter = false;


    @Override
    public int getItemCount() {
        // Before any data is set, only the footer is counted, and only if it is shown.
        if (wrappers == null) {
            return showFooter ? 1 : 0;
        }
        return showFooter ? wrappers.size() + 1 : wrappers.size();
    }

    @Override
    public int getItemViewType(int position) {
        // When shown, the footer is the last position, so it is checked before indexing wrappers,
        // which it lies past.
        if (position == getItemCount() - 1 && showFooter) {
            return MyBillWrapper.TYPE_NO_MORE;
        }
        return wrappers.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                               int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == MyBillWrapper.TYPE_TIME) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_bill_time_item, parent, false);
            holder = new BillHeaderViewHolder(view);
        } else if (viewType == MyBillWrapper.TYPE_JOURNAL) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_bill_item, parent, false);
            holder = new BillJournalViewHolder(view);
        } else if (viewType == MyBillWrapper.TYPE_NO_MORE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_footer_no_more, parent, false);
            holder = new NoMoreFooterViewHolder(view);
        } else {//midt_type_withdraw
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.withdraw_record_item, parent, false);
            holder = new WithdrawRecordViewHolder(view);
        }
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == MyBillWrapper.TYPE_TIME) {
            BillHeaderViewHolder headerViewHolder = (BillHeaderViewHolder) holder;
            headerViewHolder.bind(wrappers.get(position));
        } else if (getItemViewType(position) == MyBillWrapper.TYPE_JOURNAL) {
            // A divider is drawn unless this is the last data row (the one before the footer when
            // it is shown) or the next row starts a new month. For example, rows header, item,
            // item, header, item give a divider only under position 1. The short-circuit keeps
            // position + 1 from being read past the last data row.
            boolean needDivider = !(position == getItemCount() - (showFooter ? 2 : 1) || wrappers.get(position + 1).getType() == MyBillWrapper.TYPE_TIME);
            // With the footer shown the last position is the footer, so data rows get true here
            // only when no footer is shown.
            boolean isLast = (position == getItemCount() - 1);
            BillJournalViewHolder journalViewHolder = (BillJournalViewHolder) holder;
            journalViewHolder.bind(wrappers.get(position).getJournal(), needDivider, isLast);
        } else if (getItemViewType(position) == MyBillWrapper.TYPE_WITHDRAW) {
            boolean needDivider = !(position == getItemCount() - (showFooter ? 2 : 1) || wrappers.get(position + 1).getType() == MyBillWrapper.TYPE_TIME);
            boolean isLast = (position == getItemCount() - 1);
            WithdrawRecordViewHolder withdrawViewHolder = (WithdrawRecordViewHolder) holder;
            withdrawViewHolder.bind(wrappers.get(position).getWithdrawRecord(), needDivider, isLast);
        }
    }

    /**
     * 设置数据，我的账单
     */
    public void setJournals(List<BillJournal> journals) {
        this.journals = journals;
        // The wrapper list is rebuilt from scratch, so any withdraw rows shown before are
        // replaced.
        buildBillWrappers();
        notifyDataSetChanged();
    }

    /**
     * 设置数据，提现记录
     */
    public void setWithdrawRecords(List<WithdrawRecord> withdrawRecords) {
        this.withdrawRecords = withdrawRecords;
        buildWithdrawWrappers();
        notifyDataSetChanged();
    }

    /**
     * 创建listItem model，我的账单
     */
    private void buildBillWrappers() {
        // Zero never matches a calendar month, which runs 1 to 12 after the +1 below, so the first
        // record always opens a header.
        int year = 0;
        int month = 0;
        wrappers = new ArrayList<>();
        timeHeaders = new ArrayList<>();
        // Input order is kept, and a header is added whenever a record's year or month differs
        // from the one before. Times in March, March, February give header, two items, header,
        // item, while unsorted input can repeat a month header.
        for (BillJournal journal : journals) {
            Calendar calendar = Calendar.getInstance();
            // Trade time is taken as seconds and scaled to milliseconds with a long multiplier;
            // the month is read in the device's default time zone.
            calendar.setTimeInMillis(journal.getTrade_time() * 1000L);
            if (month != calendar.get(Calendar.MONTH) + 1 || year != calendar.get(Calendar.YEAR)) {
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH) + 1;
                wrappers.add(new MyBillWrapper(year, month));
                timeHeaders.add(new MyBillWrapper(year, month));
            }
            wrappers.add(new MyBillWrapper(journal));
        }
    }

    /**
     * 创建listItem model，提现记录
     */
    private void buildWithdrawWrappers() {
        int year = 0;
        int month = 0;
        wrappers = new ArrayList<>();
        timeHeaders = new ArrayList<>();
        for (WithdrawRecord record : withdrawRecords) {
            Calendar calendar = Calendar.getInstance();
            // Same grouping as the bill list, keyed on the apply time in seconds.
            calendar.setTimeInMillis(record.getApply_time() * 1000L);
            if (month != calendar.get(Calendar.MONTH) + 1 || year != calendar.get(Calendar.YEAR)) {
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH) + 1;
                wrappers.add(new MyBillWrapper(year, month));
                timeHeaders.add(new MyBillWrapper(year, month));
            }
            wrappers.add(new MyBillWrapper(record));
        }
    }

    /**
     * The footer row is reported as inserted when shown and as removed when hidden.
     */
    public void setFooterVisible(boolean visible) {
        if (visible != showFooter) {
            showFooter = visible;
            if (showFooter) {
                // The flag is already set, so the count includes the footer and its index is the
                // new last position.
                notifyItemInserted(getItemCount() - 1);
            } else {
                // With the flag cleared the count has dropped by one, so getItemCount() now equals
                // the footer's old index. For example, 5 data rows give an old footer index of 5
                // and a new count of 5.
                notifyItemRemoved(getItemCount());
            }
        }
    }

    /**
     * 查找指定timeDescription的上一个
     */
    public String getPreviousHeader(String timeDescription) {
        // Returns the header just before the first match; an unknown description or the first
        // header yields an empty string.
        for (int i = 0; i < timeHeaders.size(); i++) {
            if (timeDescription.equals(timeHeaders.get(i).getTimeDescription())) {
                if (i > 0) {
                    return timeHeaders.get(i - 1).getTimeDescription();
                }
            }
        }
        return "";
    }

    /**
     * 查找指定timeDescription的下一个
     */
    public String getNextHeader(String timeDescription) {
        // Mirror of the previous lookup: returns the header after the match, or an empty string
        // when none follows.
        for (int i = 0; i < timeHeaders.size(); i++) {
            if (timeDescription.equals(timeHeaders.get(i).getTimeDescription())) {
                if (i < timeHeaders.size() - 1) {
                    return timeHeaders.get(i + 1).getTimeDescription();
                }
            }
        }
        return "";
    }

    /**
     * 获取第一个等于某个timeDescription的item position
     */
    public int getHeaderPosition(String timeDescriptoin) {
        for (int i = 0; i < wrappers.size(); i++) {
            MyBillWrapper wrapper = wrappers.get(i);
            if (wrapper.getType() == MyBillWrapper.TYPE_TIME && wrapper.getTimeDescription().equals(timeDescriptoin)) {
                return i;
            }
        }
        // A missing header row is signalled by Integer.MAX_VALUE rather than -1.
        return Integer.MAX_VALUE;
    }

    public MyBillWrapper getItem(int position) {
        // Indexes wrappers directly, so the footer position is not valid here.
        return wrappers.get(position);
    }
}
