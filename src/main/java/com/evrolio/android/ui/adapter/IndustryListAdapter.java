/*
 * Lists IndustryList entries by name in the shared industry-item layout and colours the entry
 * whose industry id equals selectedId blue, with all others in dark grey. Changing either the list
 * or the selected id triggers a redraw. Rows are recycled through a holder stored in each view's
 * tag.
 */
package com.evrolio.android.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.network.result.IndustryList;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.util.StringUtils2;

import java.util.List;

public class IndustryListAdapter extends BaseAdapter {
	private List<IndustryList> industries;

	/**
	 * Compared against getIndustry_id for each row; it stays 0 until setSelectedId is called.
	 */
	private int selectedId;

	public void setSelectedId(int selectedId) {
		this.selectedId = selectedId;
		notifyDataSetChanged();
	}

	public void setIndustries(List<IndustryList> industries) {
		this.industries = industries;
		notifyDataSetChanged();
	}

	@Override public int getCount() {
		return ListUtils.getSize(industries);
	}

	@Override public Object getItem(int i) {
		return industries.get(i);
	}

	@Override public long getItemId(int i) {
		return i;
	}

	@Override public int getItemViewType(int position) {
		return 0x111;
	}

	@Override public View getView(int i, View convertView, ViewGroup viewGroup) {
		IndustryListViewHolder holder;
		if (convertView == null) {
			convertView =
					LayoutInflater.from(viewGroup.getContext()).inflate(R.layout
							                                                    .edit_industry_list_item_,
																		viewGroup, false);
			holder = new IndustryListViewHolder();
			holder.label = (TextView) convertView.findViewById(R.id.industry_item);
			holder.divider = convertView.findViewById(R.id.edit_industry_list_divider);
			convertView.setTag(holder);
		} else {
			holder = (IndustryListViewHolder) convertView.getTag();
		}
		// The final row's divider gets no left margin so it spans the full width, and every other
		// row is inset by 16dp; both branches set VISIBLE so a recycled row never inherits another
		// row's margin.
		if (i == industries.size() - 1) {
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
		holder.label.setText(((IndustryList) getItem(i)).getName());
		// Blue marks the selected industry and dark grey the rest; recolouring every bind keeps
		// recycled rows correct.
		if (((IndustryList) getItem(i)).getIndustry_id() == selectedId) {
			holder.label.setTextColor(0xff0d80f5);
		} else {
			holder.label.setTextColor(0xff333333);
		}
		return convertView;
	}

	private static class IndustryListViewHolder {
		private TextView label;

		private View divider;
	}
}
