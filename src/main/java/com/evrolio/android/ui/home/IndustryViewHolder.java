/*
 * Lays out up to ten industry shortcuts in two rows and opens either the full industry list or a
 * single industry on click. The constructor also loads a background image from the URL held by
 * DataCache when that value is not empty. bindIndustries fills the rows only while the first row
 * is empty, so rebinding a holder keeps the items from its first bind.
 */
package com.evrolio.android.ui.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.evrolio.android.R;
import com.evrolio.android.network.result.Industry;
import com.evrolio.android.oss.OssImageUrls;
import com.evrolio.android.storage.DataCache;
import com.evrolio.android.ui.activity.AllIndustriesActivity;
import com.evrolio.android.ui.activity.IndustryActivity;
import com.evrolio.android.util.StringUtils2;

import java.util.List;

public class IndustryViewHolder extends RecyclerView.ViewHolder {
    private LinearLayout row1;
    private LinearLayout row2;
    /**
     * Caps how many items are inflated, whatever the list size.
     */
    private static int maxItems = 10;//限制显示的最大项
    private static int maxRows = 5;
    private ImageView backgroundImage;

    public IndustryViewHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    private void initViews(View view) {
        row1 = (LinearLayout) view.findViewById(R.id.industry_row1);
        row2 = (LinearLayout) view.findViewById(R.id.industry_row2);
        backgroundImage= (ImageView) view.findViewById(R.id.industry_background);
        if(!StringUtils2.isEmpty(DataCache.getInstance().getDraftText())){
            Picasso.with(view.getContext())
                    .load(DataCache.getInstance().getDraftText())
                    .into(backgroundImage);
        }
    }

    public void bindIndustries(List<Industry> industries) {
        Context context = row1.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Rows are built once; later calls, even with a different list, change nothing.
        if (row1.getChildCount() <= 0) {
            for (int i = 0; i < industries.size() && (i < maxItems); i++) {
                final Industry industry = industries.get(i);
                final LinearLayout item = (LinearLayout) inflater.inflate(R.layout.home_industry_item, row1,
                        false);
                ImageView iconImage = (ImageView) item.findViewById(R.id.industry_icon);
                TextView nameText = (TextView) item.findViewById(R.id.industry_name);
                Picasso.with(context)
                        .load(industry.getIcon() +OssImageUrls.homeIndustryIcon())
                        .into(iconImage);
                nameText.setText(industry.getName());
                // Opens the full list only for an item with a non-null type that is flagged as
                // more; every other item opens its own industry page.
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (industry.getType() != null && industry.isMore()) {
                            AllIndustriesActivity.start(v.getContext());
                        } else {
                            IndustryActivity.start(v.getContext(), industry);
                        }
                    }
                });
                // The split uses the capped count, not the full list size. Example: 10 items put
                // 0–4 in row1. 14 items also put 0–4 in row1 and 5–9 in row2.
                if (i <= Math.min(industries.size(), maxItems) / 2 - 1) {
                    row1.addView(item);
                } else {
                    row2.addView(item);
                }
            }
        }
    }
}
