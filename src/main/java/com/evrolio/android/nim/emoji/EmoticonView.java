/*
 * Builds the emoji panel on a ViewPager and a dot row that the caller supplies. Each page is a
 * GridView whose adapter shows a 20-emoji slice of the panel list plus a delete cell, and a tap
 * passes that cell's text to the listener. The constructor computes the page count, attaches the
 * pager adapter and a page listener, and adds one uncolored dot per page. Dots get their colors
 * only in updateIndicator, which runs from showPage or after a swipe, so showPage is needed once
 * after construction.
 */
package com.evrolio.android.nim.emoji;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrolio.android.util.StringUtils2;

/**
 * 表情面板：表情分页放在 ViewPager 里，每页 3 行 7 列，最后一格是删除键；
 * 底部一排圆点标出当前页。选中的表情文字交给 OnEmojiTextListener，删除键给出 "/DEL"。
 */
public class EmoticonView {
    public static final String DELETE = "/DEL";

    private static final int COLUMNS = 7;
    private static final int ROWS = 3;
    /**
     * 每页的表情数，留一格给删除键
     */
    private static final int EMOJIS_PER_PAGE = COLUMNS * ROWS - 1;

    private static final int DOT_COLOR_SELECTED = 0xff888888;
    private static final int DOT_COLOR_NORMAL = 0xffd8d8d8;

    private Context context;
    private OnEmojiTextListener listener;
    private ViewPager viewPager;
    private LinearLayout pageIndicator;
    private String[] emojis;
    private int pageCount;

    public EmoticonView(Context context, OnEmojiTextListener listener, ViewPager viewPager, LinearLayout pageIndicator) {
        this.context = context;
        this.listener = listener;
        this.viewPager = viewPager;
        this.pageIndicator = pageIndicator;
        this.emojis = EmojiSpanHelper.getPanelEmojis();
        // 例如 66 个表情、每页 20 个时是 4 页
        this.pageCount = (emojis.length + EMOJIS_PER_PAGE - 1) / EMOJIS_PER_PAGE;
        this.viewPager.setAdapter(new EmojiPagerAdapter());
        this.viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });
        buildIndicator();
    }

    /**
     * 显示第 page 页（从 0 开始）
     */
    public void showPage(int page) {
        // When page is already the current item, the pager reports no page change. The dots are
        // therefore colored here directly. For page 0 right after construction, this is the only
        // call that colors them.
        viewPager.setCurrentItem(page, false);
        updateIndicator(page);
    }

    private void buildIndicator() {
        pageIndicator.removeAllViews();
        pageIndicator.setGravity(Gravity.CENTER);
        int size = StringUtils2.dpToPx(6);
        int margin = StringUtils2.dpToPx(4);
        for (int i = 0; i < pageCount; i++) {
            View dot = new View(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            dot.setLayoutParams(params);
            pageIndicator.addView(dot);
        }
    }

    private void updateIndicator(int selected) {
        for (int i = 0; i < pageIndicator.getChildCount(); i++) {
            // A new drawable is made for each dot on every call, which keeps each dot's color
            // separate from the others.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == selected ? DOT_COLOR_SELECTED : DOT_COLOR_NORMAL);
            pageIndicator.getChildAt(i).setBackground(dot);
        }
    }

    private class EmojiPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the GridView itself as the page key, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            GridView gridView = new GridView(context);
            gridView.setNumColumns(COLUMNS);
            gridView.setGravity(Gravity.CENTER);
            gridView.setVerticalSpacing(StringUtils2.dpToPx(8));
            // The page position maps to the start of a slice: page 3 starts at 3 * 20 = 60.
            final EmojiGridAdapter adapter = new EmojiGridAdapter(position * EMOJIS_PER_PAGE);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (listener != null) {
                        listener.onTextSelected(adapter.getItem(position));
                    }
                }
            });
            container.addView(gridView);
            return gridView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * 一页表情：从 offset 起最多 EMOJIS_PER_PAGE 个表情，最后加一格删除键
     */
    private class EmojiGridAdapter extends BaseAdapter {
        private int offset;
        private int emojiCount;

        EmojiGridAdapter(int offset) {
            this.offset = offset;
            // Example: offset 60 with 66 emojis gives min(20, 6) = 6 emojis. The last page then
            // has 7 cells, with delete in the seventh.
            this.emojiCount = Math.min(EMOJIS_PER_PAGE, emojis.length - offset);
        }

        @Override
        public int getCount() {
            // The count is one more than emojiCount to make room for the delete cell, which is
            // always the last position.
            return emojiCount + 1;
        }

        @Override
        public String getItem(int position) {
            return position < emojiCount ? emojis[offset + position] : DELETE;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells keep the setup from when they were first created; only the text is
            // set on every call.
            TextView textView = (TextView) convertView;
            if (textView == null) {
                textView = new TextView(context);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(24);
                textView.setMinHeight(StringUtils2.dpToPx(40));
            }
            // 删除键显示为退格符号
            textView.setText(position < emojiCount ? getItem(position) : "\u232B");
            return textView;
        }
    }
}
