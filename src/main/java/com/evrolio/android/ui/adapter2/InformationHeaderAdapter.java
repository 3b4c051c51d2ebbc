/*
 * Shows a row of category tabs in which one category is marked selected and each other tab selects
 * itself when clicked. The selection is kept as an object and looked up with indexOf on every
 * bind, so the mark follows the category rather than a stored position. selectCategory refreshes
 * the old and new tabs and tells the HeaderChangeListener. setCategories selects the first
 * category without calling the listener.
 */
package com.evrolio.android.ui.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.network.result.InformationCategory;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.util.StringUtils2;

import java.util.List;

public class InformationHeaderAdapter extends RecyclerView.Adapter {

    public interface HeaderChangeListener {
        void changeHeader(InformationCategory selected);
    }

    private List<InformationCategory> categories;
    private InformationCategory selected;
    private HeaderChangeListener listener;

    public InformationHeaderAdapter(HeaderChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(categories);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.information_header_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((HeaderViewHolder) holder).bind(categories.get(position), categories.indexOf(selected) == position, this);
    }

    public void selectCategory(InformationCategory category) {
        int previousSelectedPosition, currentSelectedPosition;
        // Both positions are found before selected changes, so the previously marked tab can still
        // be refreshed.
        previousSelectedPosition = (selected == null ? -1 : categories.indexOf(selected));
        currentSelectedPosition = (category == null ? -1 : categories.indexOf(category));
        selected = category;
        if (previousSelectedPosition != -1) {
            notifyItemChanged(previousSelectedPosition);
        }
        // The listener runs only when the new category is in the list; passing null or a missing
        // category clears the mark without a callback.
        if (currentSelectedPosition != -1) {
            notifyItemChanged(currentSelectedPosition);
            listener.changeHeader(category);
        }
    }

    public void setCategories(List<InformationCategory> categories) {
        this.categories = categories;
        // With a null or empty list the previous selection is kept.
        if (!ListUtils.isEmpty(this.categories)) {
            this.selected = this.categories.get(0);
        }
        notifyDataSetChanged();
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private TextView title;
        private View indicator;
        private int itemWidth;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            // Each tab takes a sixth of the screen width; for example, 1080 pixels gives 180-pixel
            // tabs.
            itemWidth = StringUtils2.getScreenWidth() / 6;
            this.rootView = itemView;
            bindViews();
        }

        private void bind(final InformationCategory category, boolean selected, final InformationHeaderAdapter adapter) {
            title.setText(category.getName());
            if (selected) {
                title.setTextColor(0xFF2098F8);
                indicator.setVisibility(View.VISIBLE);
                // The selected tab gets no click listener, so tapping it again does nothing. The
                // listener is cleared explicitly because holders are reused.
                rootView.setOnClickListener(null);
            } else {
                title.setTextColor(0xFF494949);
                indicator.setVisibility(View.GONE);
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.selectCategory(category);
                    }
                });
            }
        }

        private void bindViews() {
            title = (TextView) rootView.findViewById(R.id.information_header_text);
            indicator = rootView.findViewById(R.id.information_header_icon);
            // Inflating with the parent gives the root view layout params, so they exist here.
            ViewGroup.LayoutParams params = rootView.getLayoutParams();
            params.width = itemWidth;
            rootView.setLayoutParams(params);
        }
    }
}
