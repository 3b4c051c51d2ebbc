/*
 * Shows an industry group whose child count varies, growing or shrinking a container of four-slot
 * rows to fit each binding. Rows and dividers alternate in childContainer, so r rows make 2r−1
 * children. Rows no longer needed are hidden rather than removed and counted in hiddenRowCount, so
 * a later, larger list reuses them before inflating new ones. After resizing, industryNameViews
 * holds exactly the visible rows' name views, and the base bind fills them.
 */
package com.evrolio.android.ui.notification.industry;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.network.result.IndustryList;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;

public class IndustryAutoLineViewHolder extends IndustryBaseViewHolder {

    /**
     * Number of trailing rows, each with its preceding divider, that are currently hidden.
     */
    private int hiddenRowCount;
    private LinearLayout childContainer;

    public IndustryAutoLineViewHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    @Override
    protected void initViews(View itemView) {
        super.initViews(itemView);
        childContainer = (LinearLayout) itemView.findViewById(R.id.child_container);
    }

    @Override
    public void bind(IndustryList industryList) {
        // industryNameViews is null until the first bind, which counts as zero rows, so the first
        // bind inflates every row it needs.
        int oldRowCount = industryNameViews == null ? 0 : industryNameViews.length / 4;
        // Slot 0 holds the all-entry, so n children need n+1 slots and n/4+1 rows. Three children
        // fit one row, four need two, and an empty list still gets one row.
        int newRowCount = ListUtils.isEmpty(industryList.getChild()) ? 1 : industryList.getChild().size() / 4 + 1;
        Logger.debug("AllIndustriesAutoLineHolder", "oldRowCount=" + oldRowCount);
        Logger.debug("AllIndustriesAutoLineHolder", "newRowCount=" + newRowCount);
        if (oldRowCount < newRowCount) {
            TextView[] allTextViews = new TextView[newRowCount * 4];
            // On the first bind there is no old array to copy.
            if (oldRowCount != 0) {
                System.arraycopy(industryNameViews, 0, allTextViews, 0, industryNameViews.length);
            }
            for (int i = oldRowCount + 1; i <= newRowCount; i++) {
                if (i - oldRowCount <= hiddenRowCount) {
                    // Hidden rows are the last hiddenRowCount rows. The k-th of them (k = i −
                    // oldRowCount) has hiddenRowCount−k rows after it, so it sits at
                    // childCount−1−2(hiddenRowCount−k), with its divider just before it. Example:
                    // r0,d,r1,d,r2 with one visible and two hidden rows gives childCount 5, and
                    // growing to two rows reveals index 2 and divider index 1.
                    childContainer.getChildAt(childContainer.getChildCount() - (hiddenRowCount - i + oldRowCount) * 2 - 1).setVisibility(View.VISIBLE);//显示row
                    childContainer.getChildAt(childContainer.getChildCount() - (hiddenRowCount - i + oldRowCount) * 2 - 2).setVisibility(View.VISIBLE);//显示divider
                    // The name views are looked up again because they were dropped from the array
                    // when the row was hidden.
                    bindRow(allTextViews, (i - 1) * 4, childContainer.getChildAt(childContainer.getChildCount() - (hiddenRowCount - i + oldRowCount) * 2 - 1));
                } else {
                    // Beyond the hidden rows, a fresh row is inflated. A divider precedes every new
                    // row except the first.
                    View row = LayoutInflater.from(childContainer.getContext()).inflate(R.layout.all_industries_item_auto_child, childContainer, false);
                    bindRow(allTextViews, (i - 1) * 4, row);
                    if (i != 1) {
                        View divider = new View(childContainer.getContext());
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, StringUtils2.dpToPx(0.5f));
                        divider.setBackgroundColor(0xffe0e0e0);
                        childContainer.addView(divider, lp);
                    }
                    childContainer.addView(row);
                }
            }
            // Revealed rows leave the hidden count; rows inflated just now were never in it, hence
            // the floor at zero.
            hiddenRowCount = Math.max(0, hiddenRowCount - (newRowCount - oldRowCount));
            industryNameViews = allTextViews;
        } else if (oldRowCount > newRowCount) {
            // Only the first newRowCount*4 views are kept; the rest stay in the container for
            // later reuse.
            TextView[] allTextViews = new TextView[newRowCount * 4];
            System.arraycopy(industryNameViews, 0, allTextViews, 0, allTextViews.length);
            // The hidden count is raised first so the index formula includes the rows being
            // hidden. Example: three visible and none hidden, shrinking to one, makes
            // hiddenRowCount 2 with childCount 5. Then i=3 hides index 4 and divider 3, and i=2
            // hides index 2 and divider 1.
            hiddenRowCount += oldRowCount - newRowCount;
            for (int i = oldRowCount; i > newRowCount; i--) {
                Logger.debug("AllIndustriesAutoLineHolder", "getChildCount=" + childContainer.getChildCount());
                Logger.debug("AllIndustriesAutoLineHolder", "removechildindex1=" + (childContainer.getChildCount() - (oldRowCount - i) * 2));
                Logger.debug("AllIndustriesAutoLineHolder", "removechildindex2=" + (childContainer.getChildCount() - (oldRowCount - i) * 2 - 1));
                childContainer.getChildAt(childContainer.getChildCount() - (hiddenRowCount - i + newRowCount) * 2 - 1).setVisibility(View.GONE);
                childContainer.getChildAt(childContainer.getChildCount() - (hiddenRowCount - i + newRowCount) * 2 - 2).setVisibility(View.GONE);
            }
            industryNameViews = allTextViews;
        }
        // The base bind runs last so it fills the resized array.
        super.bind(industryList);
    }
}
