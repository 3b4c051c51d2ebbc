/*
 * Lists recent search keywords, each with a delete icon. Deleting removes the keyword from the
 * shared list, refreshes the rows and tells the activity which keyword went.
 */
package com.evrolio.android.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.ui.activity.SearchInformationActivity;
import com.evrolio.android.ui.util.ListUtils;

import java.util.List;

public class SearchHistoryAdapter extends BaseAdapter {

    private SearchInformationActivity activity;
    private List<String> keywords;

    public SearchHistoryAdapter(SearchInformationActivity activity) {
        this.activity = activity;
    }

    /**
     * Removes the first equal entry from the list given to setKeywords, changing the caller's list
     * too, then lets the activity delete it as well.
     */
    private void removeKeyword(String keyword) {
        keywords.remove(keyword);
        notifyDataSetChanged();
        activity.deleteKeyword(keyword);
    }

    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ListUtils.size(keywords);
    }

    @Override
    public Object getItem(int i) {
        return ListUtils.get(keywords, i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        KeywordViewHolder holder = null;
        if (convertView != null) {
            // A recycled row already holds its holder in the tag set when it was inflated.
            holder = (KeywordViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.search_information_history_item, viewGroup, false);
            holder = new KeywordViewHolder();
            holder.bindViews(convertView);
            convertView.setTag(holder);
        }
        holder.bind(keywords.get(i), this);
        return convertView;
    }

    private static class KeywordViewHolder {
        private TextView keywordView;
        private View deleteIcon;

        private void bindViews(View convertView) {
            keywordView = (TextView) convertView.findViewById(R.id.recent_keyword);
            deleteIcon = convertView.findViewById(R.id.delete_icon);
        }

        private void bind(final String keyword, final SearchHistoryAdapter adapter) {
            keywordView.setText(keyword);
            // The listener is replaced on every bind, so a recycled row deletes the keyword it
            // shows now.
            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.removeKeyword(keyword);
                }
            });
        }
    }
}
