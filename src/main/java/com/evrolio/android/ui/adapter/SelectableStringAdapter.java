/*
 * Shows a list of strings in the industry-item layout, each one followed by a fixed suffix, and
 * colours the entry equal to selectedItem blue. Replacing the items or the selection triggers a
 * redraw. Rows are recycled through a holder in the view tag, and the final row's divider spans
 * the full width.
 */
package com.evrolio.android.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.util.StringUtils2;

import java.util.List;

public class SelectableStringAdapter extends BaseAdapter {

	private List<String> items;

	/**
	 * Starts empty, so no row is highlighted until setSelectedItem is called unless the list
	 * itself contains an empty string; a null selection matches nothing, because equals(null) is
	 * false.
	 */
	private String selectedItem = "";

	public void setSelectedItem(String selectedItem) {
		this.selectedItem = selectedItem;
		notifyDataSetChanged();
	}

	public void setItems(List<String> data) {
		this.items = data;
		notifyDataSetChanged();
	}

	@Override public int getCount() {
		return ListUtils.getSize(items);
	}

	@Override public Object getItem(int position) {
		return items.get(position);
	}

	@Override public long getItemId(int position) {
		return position;
	}

	@Override public int getItemViewType(int position) {
		return 0x111;
	}

	@Override public View getView(int position, View convertView, ViewGroup parent) {
		SelectableStringViewHolder holder;
		if (convertView == null) {
			convertView =
					LayoutInflater.from(parent.getContext()).inflate(R.layout
							                                                 .edit_industry_list_item_,
																		 parent, false);
			holder = new SelectableStringViewHolder();
			holder.label = (TextView) convertView.findViewById(R.id.industry_item);
			holder.divider = convertView.findViewById(R.id.edit_industry_list_divider);
			convertView.setTag(holder);
		} else {
			holder = (SelectableStringViewHolder) convertView.getTag();
		}
		// The final row's divider has no inset while the others are inset by 16dp, and both
		// branches reset the margin so recycled rows stay correct.
		if (position == items.size() - 1) {
			LinearLayout.LayoutParams lp =
					(LinearLayout.LayoutParams) holder.divider.getLayoutParams();
			lp.leftMargin = 0;
			holder.divider.setVisibility(View.VISIBLE);
		} else {
			LinearLayout.LayoutParams lp =
					(LinearLayout.LayoutParams) holder.divider.getLayoutParams();
			lp.leftMargin = StringUtils2.dpToPx(16.0F);
			holder.divider.setVisibility(View.VISIBLE);
		}
		// The suffix is only for display; the selection check below compares the raw string.
		holder.label.setText(getItem(position) + "后");
		if (((String) getItem(position)).equals(selectedItem)) {
			holder.label.setTextColor(0xff0d80f5);
		} else {
			holder.label.setTextColor(0xff333333);
		}
		return convertView;
	}

	private static class SelectableStringViewHolder {
		private TextView label;

		public View divider;
	}
}
