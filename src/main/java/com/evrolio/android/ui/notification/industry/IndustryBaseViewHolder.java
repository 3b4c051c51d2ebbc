/*
 * Common base for industry group rows. It shows the group's name and icon and fills an array of
 * name slots: slot 0 opens the whole group and each later slot opens one child industry.
 * Subclasses must fill industryNameViews before bind runs, either in initViews through the
 * cumulative bindRowN helpers for a fixed layout, or row by row with bindRow. bind then clears
 * every slot past the last child, so a reused holder shows no leftover names or listeners.
 */
package com.evrolio.android.ui.notification.industry;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.evrolio.android.R;
import com.evrolio.android.network.result.Industry;
import com.evrolio.android.network.result.IndustryList;
import com.evrolio.android.ui.activity.IndustryActivity;
import com.evrolio.android.ui.listener.EmptyClickListener;
import com.evrolio.android.ui.util.ListUtils;

import java.util.List;

public abstract class IndustryBaseViewHolder extends RecyclerView.ViewHolder {

    protected ImageView iconView;
    protected TextView nameView;

    /**
     * Name slots in row order, four per row. bind needs at least one more slot than there are
     * children, or indexing throws ArrayIndexOutOfBoundsException.
     */
    protected TextView[] industryNameViews;

    public IndustryBaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Looks up the four name views of a single row layout, where every row reuses the same four
     * ids, and stores them at startIndex to startIndex+3.
     */
    public static void bindRow(TextView[] textViews, int startIndex, View row) {
        textViews[startIndex] = (TextView) row.findViewById(R.id.industry_name1);
        textViews[startIndex + 1] = (TextView) row.findViewById(R.id.industry_name2);
        textViews[startIndex + 2] = (TextView) row.findViewById(R.id.industry_name3);
        textViews[startIndex + 3] = (TextView) row.findViewById(R.id.industry_name4);
    }

    /**
     * bindRow1 to bindRow8 read a fixed layout with per-row ids. Each calls the previous one
     * first, so bindRowN fills slots 0 to 4N−1 and needs an array of at least 4N.
     */
    public static void bindRow1(TextView[] textViews, View itemView) {
        textViews[0] = (TextView) itemView.findViewById(R.id.industry_name1_1);
        textViews[1] = (TextView) itemView.findViewById(R.id.industry_name1_2);
        textViews[2] = (TextView) itemView.findViewById(R.id.industry_name1_3);
        textViews[3] = (TextView) itemView.findViewById(R.id.industry_name1_4);
    }

    public static void bindRow2(TextView[] textViews, View itemView) {
        bindRow1(textViews, itemView);
        textViews[4] = (TextView) itemView.findViewById(R.id.industry_name2_1);
        textViews[5] = (TextView) itemView.findViewById(R.id.industry_name2_2);
        textViews[6] = (TextView) itemView.findViewById(R.id.industry_name2_3);
        textViews[7] = (TextView) itemView.findViewById(R.id.industry_name2_4);
    }

    public static void bindRow3(TextView[] textViews, View itemView) {
        bindRow2(textViews, itemView);
        textViews[8] = (TextView) itemView.findViewById(R.id.industry_name3_1);
        textViews[9] = (TextView) itemView.findViewById(R.id.industry_name3_2);
        textViews[10] = (TextView) itemView.findViewById(R.id.industry_name3_3);
        textViews[11] = (TextView) itemView.findViewById(R.id.industry_name3_4);

    }

    public static void bindRow4(TextView[] textViews, View itemView) {
        bindRow3(textViews, itemView);
        textViews[12] = (TextView) itemView.findViewById(R.id.industry_name4_1);
        textViews[13] = (TextView) itemView.findViewById(R.id.industry_name4_2);
        textViews[14] = (TextView) itemView.findViewById(R.id.industry_name4_3);
        textViews[15] = (TextView) itemView.findViewById(R.id.industry_name4_4);
    }

    public static void bindRow5(TextView[] textViews, View itemView) {
        bindRow4(textViews, itemView);
        textViews[16] = (TextView) itemView.findViewById(R.id.industry_name5_1);
        textViews[17] = (TextView) itemView.findViewById(R.id.industry_name5_2);
        textViews[18] = (TextView) itemView.findViewById(R.id.industry_name5_3);
        textViews[19] = (TextView) itemView.findViewById(R.id.industry_name5_4);
    }

    public static void bindRow6(TextView[] textViews, View itemView) {
        bindRow5(textViews, itemView);
        textViews[20] = (TextView) itemView.findViewById(R.id.industry_name6_1);
        textViews[21] = (TextView) itemView.findViewById(R.id.industry_name6_2);
        textViews[22] = (TextView) itemView.findViewById(R.id.industry_name6_3);
        textViews[23] = (TextView) itemView.findViewById(R.id.industry_name6_4);
    }

    public static void bindRow7(TextView[] textViews, View itemView) {
        bindRow6(textViews, itemView);
        textViews[24] = (TextView) itemView.findViewById(R.id.industry_name7_1);
        textViews[25] = (TextView) itemView.findViewById(R.id.industry_name7_2);
        textViews[26] = (TextView) itemView.findViewById(R.id.industry_name7_3);
        textViews[27] = (TextView) itemView.findViewById(R.id.industry_name7_4);
    }

    public static void bindRow8(TextView[] textViews, View itemView) {
        bindRow7(textViews, itemView);
        textViews[28] = (TextView) itemView.findViewById(R.id.industry_name8_1);
        textViews[29] = (TextView) itemView.findViewById(R.id.industry_name8_2);
        textViews[30] = (TextView) itemView.findViewById(R.id.industry_name8_3);
        textViews[31] = (TextView) itemView.findViewById(R.id.industry_name8_4);
    }


    /**
     * Looks up the group icon and name. Subclass constructors call this, not the base constructor,
     * and it must run before bind.
     */
    protected void initViews(View itemView){
        this.iconView = (ImageView) itemView.findViewById(R.id.industry_icon);
        this.nameView = (TextView) itemView.findViewById(R.id.industry_name);
    }

    public void bind(final IndustryList industryList){
        nameView.setText(industryList.getName());
        Picasso.with(iconView.getContext()).load(industryList.getIcon()).into(iconView);
        // Slot 0 always gets a fixed label and opens IndustryActivity with the group's own
        // industry.
        industryNameViews[0].setText("全部");
        industryNameViews[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IndustryActivity.start(iconView.getContext(), industryList.getIndustry());
            }
        });
        List<Industry> childIndustryIndex = industryList.getChild();


        int i = 0;
        if (!ListUtils.isEmpty(childIndustryIndex)) {
            for(i=0; i<childIndustryIndex.size(); i++) {
                final Industry childIndustry = childIndustryIndex.get(i);
                // Child i goes to slot i+1 because slot 0 is taken. Each listener captures its own
                // final childIndustry.
                industryNameViews[i + 1].setText(childIndustry.getName());
                industryNameViews[i + 1].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IndustryActivity.start(iconView.getContext(), childIndustry);
                    }
                });
            }
        }
        // After the loop, i equals the child count, so i+1 is the first unused slot; with no
        // children, i stays 0 and clearing starts at slot 1. Example: 5 children in 8 slots fill
        // slots 1–5 and clear slots 6 and 7.
        for (i = i + 1;i< industryNameViews.length; i++) {
            industryNameViews[i].setText("");
            // Replacing the listener drops the one a reused view kept from an earlier binding.
            industryNameViews[i].setOnClickListener(new EmptyClickListener());
        }
    }
}
