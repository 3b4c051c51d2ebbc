/*
 * Lists recent search keywords, each row showing the keyword and a delete icon. Tapping the icon
 * removes that keyword through the RecentSearchDao instance for the view's context. It then calls
 * getRecentSearch on the activity found from the view, cast to SearchActivity, so this adapter
 * works only inside that activity.
 */
package com.evrolio.android.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.searchhistory.RecentSearchDao;
import com.evrolio.android.ui.activity.SearchActivity;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.ui.util.UiUtils;

import java.util.List;

public class RecentSearchAdapter extends BaseAdapter {
    List<String> keywords;

    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ListUtils.size(keywords);
    }

    @Override
    public Object getItem(int position) {
        return ListUtils.getItem(keywords, position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RecentSearchViewHolder viewHolder;
        if (convertView == null) {
            // The layout is inflated once per new row, and the holder keeps the text and icon
            // lookups so recycled rows skip findViewById.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_search_list_item, parent,
                    false);
            viewHolder = new RecentSearchViewHolder();
            viewHolder.keywordText = (TextView) convertView.findViewById(R.id.recent_keyword);
            viewHolder.deleteIcon = convertView.findViewById(R.id.edit_delete_icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RecentSearchViewHolder) convertView.getTag();
        }
        viewHolder.keywordText.setText(keywords.get(position));
        // The listener is replaced on every bind with the current final position, so a recycled
        // row deletes the keyword it shows now; the keyword is read from the list again at tap
        // time.
        viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecentSearchDao.getInstance(v.getContext()).removeKeyword(keywords.get(position));
                ((SearchActivity) UiUtils.findActivity(v)).getRecentSearch();
            }
        });
        return convertView;
    }

    /**
     * The delete icon is held as a plain View because only its click listener is used.
     */
    private static class RecentSearchViewHolder {
        TextView keywordText;
        View deleteIcon;
    }
}
