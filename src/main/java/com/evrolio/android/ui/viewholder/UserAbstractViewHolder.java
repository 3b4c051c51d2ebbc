/*
 * Shows a user's abstract text capped at three lines, with a see-more control when the text needs
 * more. bind measures the text with a StaticLayout built from a 14dp TextPaint before deciding the
 * layout. The see-more click toggles between the full text and three lines, scrolling the
 * enclosing RecyclerView after collapsing.
 */
package com.evrolio.android.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.util.StringUtils2;

public class UserAbstractViewHolder extends RecyclerView.ViewHolder {
    private TextView abstractText;
    private ImageView seeMoreIcon;
    private View seeMoreContainer, bottomDivider;
    /**
     * Starts true, meaning the next see-more click shows the full text; each click flips it, and
     * bind does not reset it.
     */
    private boolean expanded = true;
    private View rootView;
    private StaticLayout staticLayout;
    TextPaint textPaint;
    public UserAbstractViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        initViews(itemView);
        // Only the text size is set on this paint, so the line count measured in bind depends on
        // this 14dp size, not on the TextView's own paint.
        textPaint = new TextPaint();
        textPaint.setTextSize(StringUtils2.dpToPx(14.0F));
    }

    private void initViews(View itemView) {
        abstractText = (TextView) itemView.findViewById(R.id.user_abstract);
        seeMoreIcon = (ImageView) itemView.findViewById(R.id.see_more);
        seeMoreContainer = itemView.findViewById(R.id.see_more_container);
        bottomDivider = itemView.findViewById(R.id.bottom_divider);
    }

    public void bind(String content) {
        abstractText.setText(content);
        // 用 StaticLayout 预先计算文字行数
        staticLayout = new StaticLayout(content, textPaint, StringUtils2.getScreenWidth() - StringUtils2.dpToPx(32.0F), Layout.Alignment.ALIGN_NORMAL, 1.0f, StringUtils2.dpToPx(3.0F), false);
        // Short text keeps the three-line cap, hides see-more, shows the divider and takes a 16dp
        // bottom margin; longer text drops that margin and shows see-more in place of the divider.
        if (staticLayout.getLineCount() <= 3) {
            abstractText.setMaxLines(3);
            seeMoreContainer.setVisibility(View.GONE);
            bottomDivider.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) abstractText.getLayoutParams();
            layoutParams.bottomMargin = StringUtils2.dpToPx(16.0F);
            abstractText.setLayoutParams(layoutParams);

        } else {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) abstractText.getLayoutParams();
            layoutParams.bottomMargin = 0;
            abstractText.setLayoutParams(layoutParams);
            seeMoreContainer.setVisibility(View.VISIBLE);
            bottomDivider.setVisibility(View.GONE);
            seeMoreContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (expanded) {
                        abstractText.setMaxLines(Integer.MAX_VALUE);
                        abstractText.requestLayout();
                        expanded = false;
                        seeMoreIcon.setImageResource(R.drawable.user_info_user_data_up_arrow);
                    } else {
                        abstractText.setMaxLines(3);
                        abstractText.requestLayout();
                        // Posted so it runs after the collapse is laid out. It walks up the
                        // parents to the first RecyclerView and smooth-scrolls to the row before
                        // this one, e.g. from layout position 5 to 4.
                        abstractText.post(new Runnable() {
                            @Override
                            public void run() {
                                ViewParent parent = abstractText.getParent();
                                while (parent != null) {
                                    if (!(parent instanceof RecyclerView)) {
                                        parent = parent.getParent();
                                    } else {
                                        break;
                                    }
                                }
                                if (parent != null) {
                                    RecyclerView recyclerView = (RecyclerView) parent;
                                    recyclerView.smoothScrollToPosition(recyclerView.getChildLayoutPosition(rootView) - 1);
                                }
                            }
                        });
                        expanded = true;
                        seeMoreIcon.setImageResource(R.drawable.user_info_user_data_down_arrow);
                    }
                }
            });
        }
    }
}
