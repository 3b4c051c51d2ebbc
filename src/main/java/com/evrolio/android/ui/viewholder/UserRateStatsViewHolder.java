/*
 * Fills a rating summary row with two matching panels, consistency and efficiency, plus a comment
 * count. For each panel, bind sets an ArcProgressDrawable background from the score and prints the
 * score with a string resource format. It also labels the contrast value as above, below or level
 * with peers, each with its own arrow and colour. setCommentCount is separate, so the count line
 * changes only when it is called.
 */
package com.evrolio.android.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.network.result.UserInfoRateStats;
import com.evrolio.android.ui.loading.ArcProgressDrawable;
import com.evrolio.android.util.StringUtils2;

public class UserRateStatsViewHolder extends RecyclerView.ViewHolder {
    private View consistencyContainer;
    private TextView consistencyScoreText;
    private TextView consistencyTrendText, consistencyCountText;
    private ImageView consistencyArrow;
    private View efficiencyContainer;
    private TextView efficiencyScoreText;
    private TextView efficiencyTrendText, efficiencyCountText;
    private ImageView efficiencyArrow;
    private TextView commentCountText;
    /**
     * Each panel owns one drawable, created in the constructor and reused on every bind, so only
     * its progress changes.
     */
    private ArcProgressDrawable consistencyBackground;
    private ArcProgressDrawable efficiencyBackground;
    public UserRateStatsViewHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    private void initViews(View itemView) {
        consistencyContainer = itemView.findViewById(R.id.comment_consistency_container);
        consistencyScoreText = (TextView) itemView.findViewById(R.id.consistency_score);
        consistencyTrendText = (TextView) itemView.findViewById(R.id.consistency_up_or_down);
        consistencyCountText = (TextView) itemView.findViewById(R.id.consistency_count);
        consistencyArrow = (ImageView) itemView.findViewById(R.id.consistency_arrow);

        efficiencyContainer = itemView.findViewById(R.id.comment_efficiency_container);
        efficiencyScoreText = (TextView) itemView.findViewById(R.id.efficiency_score);
        efficiencyTrendText = (TextView) itemView.findViewById(R.id.efficiency_up_or_down);
        efficiencyCountText = (TextView) itemView.findViewById(R.id.efficiency_count);
        efficiencyArrow = (ImageView) itemView.findViewById(R.id.efficiency_arrow);

        consistencyBackground = new ArcProgressDrawable();
        efficiencyBackground = new ArcProgressDrawable();
        commentCountText = (TextView) itemView.findViewById(R.id.comment_count);
    }

    /**
     * bind reads getContrast() for both panels, so rateStats and its contrast object must not be
     * null.
     */
    public void bind(UserInfoRateStats rateStats) {
        // The same consistency score drives both the arc progress and the formatted text; the
        // format string comes from price_float_format_one_str, read through consistencyArrow's
        // context.
        consistencyBackground.setProgress(rateStats.getConsistency());
        consistencyContainer.setBackground(consistencyBackground);
        consistencyScoreText.setText(String.format(consistencyArrow.getContext().getResources().getString(R.string.price_float_format_one_str), rateStats.getConsistency()));
        // A positive contrast reads 高于同行 with the up arrow; the value is multiplied by 100 and
        // suffixed with %, so 0.125 shows as formatNumber(12.5) followed by %.
        if (rateStats.getContrast().getConsistency() > 0) {
            consistencyTrendText.setText("高于同行");
            consistencyCountText.setText(StringUtils2.formatNumber((double) (rateStats.getContrast().getConsistency() * 100.0F)) + "%");
            consistencyCountText.setTextColor(0xFFE80302);
            consistencyArrow.setImageResource(R.drawable.user_info_comment_up_arrow);
        } else if (rateStats.getContrast().getConsistency() < 0) {
            consistencyTrendText.setText("低于同行");
            consistencyCountText.setText(StringUtils2.formatNumber((double) (-rateStats.getContrast().getConsistency() * 100.0F)) + "%");
            consistencyCountText.setTextColor(0xFF029902);
            consistencyArrow.setImageResource(R.drawable.user_info_comment_down_arrow);
        } else {
            consistencyTrendText.setText("持平同行");
            consistencyCountText.setText("0.00%");
            consistencyCountText.setTextColor(0xFF919191);
            consistencyArrow.setImageResource(R.drawable.user_info_comment_euqals);
        }

        // The efficiency panel follows the same three-way rule on its own score and contrast
        // value, again using consistencyArrow's context for the format string.
        efficiencyBackground.setProgress(rateStats.getEfficiency());
        efficiencyContainer.setBackground(efficiencyBackground);
        efficiencyScoreText.setText(String.format(consistencyArrow.getContext().getResources().getString(R.string.price_float_format_one_str), rateStats.getEfficiency()));
        if (rateStats.getContrast().getEfficiency() > 0) {
            efficiencyTrendText.setText("高于同行");
            efficiencyCountText.setText(StringUtils2.formatNumber((double) (rateStats.getContrast().getEfficiency() * 100.0F)) + "%");
            efficiencyCountText.setTextColor(0xFFE80302);
            efficiencyArrow.setImageResource(R.drawable.user_info_comment_up_arrow);
        } else if (rateStats.getContrast().getEfficiency() < 0) {
            efficiencyTrendText.setText("低于同行");
            efficiencyCountText.setText(StringUtils2.formatNumber((double) (-rateStats.getContrast().getEfficiency() * 100.0F)) + "%");
            efficiencyCountText.setTextColor(0xFF029902);
            efficiencyArrow.setImageResource(R.drawable.user_info_comment_down_arrow);
        } else {
            efficiencyTrendText.setText("持平同行");
            efficiencyCountText.setText("0.00%");
            efficiencyCountText.setTextColor(0xFF919191);
            efficiencyArrow.setImageResource(R.drawable.user_info_comment_euqals);
        }
    }

    public void setCommentCount(int commentCount) {
        // The count is wrapped in 用户评价 and full-width parentheses, e.g. 12 gives 用户评价 （12条）.
        commentCountText.setText("用户评价 （" + commentCount + "条）");
    }

}
