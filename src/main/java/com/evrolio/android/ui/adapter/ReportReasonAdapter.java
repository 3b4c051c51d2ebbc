/*
 * Lists report reasons for a ReportActivity, with each row showing a reason description. Tapping a
 * row opens ReportDetailActivity with that reason's code and the order number, report type and ref
 * id from the constructor. notifyDataSetChanged is overridden to call the activity's
 * populateLayout with no super call. setReasons therefore refreshes through the activity rather
 * than through observers registered on the adapter. bindItem fills new and recycled rows alike,
 * and only the last row's divider sits flush at the left.
 */
package com.evrolio.android.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.network.result.ReasonEntry;
import com.evrolio.android.ui.activity.ReportActivity;
import com.evrolio.android.ui.activity.ReportDetailActivity;
import com.evrolio.android.util.StringUtils2;

import java.util.List;

public class ReportReasonAdapter extends BaseAdapter {
    private List<ReasonEntry> reasons;
    private ReportActivity activity;
    /**
     * The -1 is only a starting value; the constructor always overwrites it.
     */
    private int reportType = -1;
    private String orderNo;
    private String refId;


    public ReportReasonAdapter(ReportActivity activity, int reportType, String orderNo, String refId) {
        this.activity = activity;
        this.reportType = reportType;
        this.orderNo = orderNo;
        this.refId = refId;
    }

    /**
     * The click reads the reason by position when it fires, so it uses whatever entry the list
     * holds at that index then.
     */
    private void bindItem(ReasonViewHolder viewHolder, final int position, final View view) {
        viewHolder.reasonText.setText(reasons.get(position).getDescription());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportDetailActivity.start(v.getContext(), reasons.get(position).getCode(), orderNo, reportType, refId);
            }
        });
        // Every row but the last gets a 16dp divider inset and the last gets 0, so with 4 reasons
        // only position 3 is flush; both branches assign so recycled rows lose their old margin.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) viewHolder.dividerView.getLayoutParams();
        if (position == getCount() - 1) {
            layoutParams.leftMargin = 0;
        } else {
            layoutParams.leftMargin = StringUtils2.dpToPx(16f);
        }
        viewHolder.dividerView.setLayoutParams(layoutParams);
    }

    public void setReasons(List<ReasonEntry> reasons) {
        this.reasons = reasons;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return reasons == null ? 0 : reasons.size();
    }

    @Override
    public Object getItem(int position) {
        // Past the end gives null, but unlike getCount this throws when reasons is null.
        return position < reasons.size() ? reasons.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ReasonViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.report_item, parent, false);
            viewHolder = new ReasonViewHolder();
            viewHolder.reasonText = (TextView) convertView.findViewById(R.id.cancel_reason);
            viewHolder.dividerView = convertView.findViewById(R.id.item_divider);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ReasonViewHolder) convertView.getTag();
        }
        bindItem(viewHolder, position, convertView);
        return convertView;
    }

    /**
     * BaseAdapter's notification is not called, so observers registered with this adapter are not
     * told of changes here; any redraw depends on what populateLayout does.
     */
    @Override
    public void notifyDataSetChanged() {
        activity.populateLayout();
    }

    private static class ReasonViewHolder {
        private TextView reasonText;
        private View dividerView;
    }
}
