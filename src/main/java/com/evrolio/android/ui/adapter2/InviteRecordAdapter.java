/*
 * Shows invite records as a table of rows between a top and a bottom spacer. Each row holds up to
 * ten cells whose order and kind come from the result's header list, and its values are a map
 * keyed by header code. The "mobile" and "signup_time" codes are shown as text; other codes show
 * an image when the value is "1" and a text view otherwise. Nothing is shown, not even the
 * spacers, when there is no result or its list is empty.
 */
package com.evrolio.android.ui.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.network.result.InviteRecordResult;
import com.evrolio.android.network.result.InviteRecordResultHeader;
import com.evrolio.android.ui.viewholder.EmptyViewHolder;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.util.StringUtils2;

import java.util.HashMap;
import java.util.List;

public class InviteRecordAdapter extends RecyclerView.Adapter {
    private InviteRecordResult inviteRecord;

    @Override
    public int getItemCount() {
        // There are no spacers without records. Example: 3 records give 5 positions, with the top
        // spacer at 0, records at 1 to 3 and the bottom spacer at 4.
        if (inviteRecord == null || ListUtils.isEmpty(inviteRecord.getList())) {
            return 0;
        } else {
            return 2 + inviteRecord.getList().size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is tested first. With records present the count is at least 3, so the two
        // spacers never share a position.
        if (position == 0) {
            return 3;
        } else if (position == getItemCount() - 1) {
            return 2; // footer
        } else {
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (1 == viewType) {
            return new InviteRecordViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.invite_record_item, parent, false));
        } else if (2 == viewType) {
            // Both spacers are plain views built in code and given full width and a solid
            // background: 13 dp high at the bottom, 8 dp at the top.
            View view = new View(parent.getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    StringUtils2.dpToPx(13.0F));
            view.setBackgroundColor(0xFFFFFFFF);
            view.setLayoutParams(params);
            return new EmptyViewHolder(view);
        } else if (3 == viewType) {
            View view = new View(parent.getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    StringUtils2.dpToPx(8.0F));
            view.setBackgroundColor(0xFFFFFFFF);
            view.setLayoutParams(params);
            return new EmptyViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof InviteRecordViewHolder) {
            if (inviteRecord != null && !ListUtils.isEmpty(inviteRecord.getList())) {
                ((InviteRecordViewHolder) holder).bind(inviteRecord.getHead(), inviteRecord.getList().get(position - 1));
            }
        }
    }

    public void setInviteRecord(InviteRecordResult inviteRecord) {
        this.inviteRecord = inviteRecord;
        notifyDataSetChanged();
    }

    private static class InviteRecordViewHolder extends RecyclerView.ViewHolder {

        /**
         * The layout fixes ten cells, so headers beyond the tenth are not shown.
         */
        private CellViews[] cells;
        private int cellWidth;

        public InviteRecordViewHolder(View itemView) {
            super(itemView);
            bindCells(itemView);
        }

        private void bindCells(View view) {
            // Each cell gets a quarter of the screen width. Example: 1080 pixels gives 270-pixel
            // cells, so a full row of ten cells is 2700 pixels wide.
            cellWidth = StringUtils2.getScreenWidth() / 4;
            cells = new CellViews[10];
            for (int i = 0; i < cells.length; i++) {
                cells[i] = new CellViews();
            }
            // Each cell pairs a container with its text and image views through matching ids; cell
            // i uses the ids ending in i + 1.
            cells[0].container = view.findViewById(R.id.item_container1);
            cells[0].text = (TextView) view.findViewById(R.id.text_view1);
            cells[0].image = (ImageView) view.findViewById(R.id.image_view1);
            setCellWidth(cells[0].container);

            cells[1].container = view.findViewById(R.id.item_container2);
            cells[1].text = (TextView) view.findViewById(R.id.text_view2);
            cells[1].image = (ImageView) view.findViewById(R.id.image_view2);
            setCellWidth(cells[1].container);

            cells[2].container = view.findViewById(R.id.item_container3);
            cells[2].text = (TextView) view.findViewById(R.id.text_view3);
            cells[2].image = (ImageView) view.findViewById(R.id.image_view3);
            setCellWidth(cells[2].container);

            cells[3].container = view.findViewById(R.id.item_container4);
            cells[3].text = (TextView) view.findViewById(R.id.text_view4);
            cells[3].image = (ImageView) view.findViewById(R.id.image_view4);
            setCellWidth(cells[3].container);

            cells[4].container = view.findViewById(R.id.item_container5);
            cells[4].text = (TextView) view.findViewById(R.id.text_view5);
            cells[4].image = (ImageView) view.findViewById(R.id.image_view5);
            setCellWidth(cells[4].container);

            cells[5].container = view.findViewById(R.id.item_container6);
            cells[5].text = (TextView) view.findViewById(R.id.text_view6);
            cells[5].image = (ImageView) view.findViewById(R.id.image_view6);
            setCellWidth(cells[5].container);

            cells[6].container = view.findViewById(R.id.item_container7);
            cells[6].text = (TextView) view.findViewById(R.id.text_view7);
            cells[6].image = (ImageView) view.findViewById(R.id.image_view7);
            setCellWidth(cells[6].container);

            cells[7].container = view.findViewById(R.id.item_container8);
            cells[7].text = (TextView) view.findViewById(R.id.text_view8);
            cells[7].image = (ImageView) view.findViewById(R.id.image_view8);
            setCellWidth(cells[7].container);

            cells[8].container = view.findViewById(R.id.item_container9);
            cells[8].text = (TextView) view.findViewById(R.id.text_view9);
            cells[8].image = (ImageView) view.findViewById(R.id.image_view9);
            setCellWidth(cells[8].container);

            cells[9].container = view.findViewById(R.id.item_container10);
            cells[9].text = (TextView) view.findViewById(R.id.text_view10);
            cells[9].image = (ImageView) view.findViewById(R.id.image_view10);
            setCellWidth(cells[9].container);
        }

        /**
         * Needs the container to already have layout params, which views from an inflated layout
         * carry.
         */
        private void setCellWidth(View view) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = cellWidth;
            view.setLayoutParams(params);
        }

        public void bind(List<InviteRecordResultHeader> headers, HashMap<String, String> values) {
            for (int i = 0; i < cells.length; i++) {
                CellViews cell = cells[i];
                // Cells past the header count are hidden, so a row shows exactly as many cells as
                // there are headers, at most ten.
                if (i < headers.size()) {
                    InviteRecordResultHeader header = headers.get(i);
                    cell.container.setVisibility(View.VISIBLE);
                    // These two codes show the mapped value as text in the darker colour.
                    if ("mobile".equals(header.getCode()) || "signup_time".equals(header.getCode())) {
                        cell.image.setVisibility(View.GONE);
                        cell.text.setVisibility(View.VISIBLE);
                        cell.text.setText(values.get(header.getCode()));
                        cell.text.setTextColor(0xFF333333);
                    } else {
                        cell.text.setTextColor(0xFF666666);
                        // Any other code is treated as a flag: the value "1" shows the image in
                        // place of the text, and any other value, including a missing one, shows
                        // the text view. This branch sets only visibility and colour.
                        if ("1".equals(values.get(header.getCode()))) {
                            cell.image.setVisibility(View.VISIBLE);
                            cell.text.setVisibility(View.GONE);
                        } else {
                            cell.image.setVisibility(View.GONE);
                            cell.text.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    cell.container.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Groups one cell's views so bind can walk the cells by index.
     */
    private static class CellViews {
        public View container;
        public TextView text;
        public ImageView image;
    }
}
