/*
 * A five-star rating control. After XML inflation it inflates five_stars_layout into itself and
 * finds five star ImageViews and a description TextView. onTouchEvent maps the touch x to a star
 * index, and setStarSelected marks every star up to that index as selected and sets the matching
 * label. The rating exists only as the stars' selected state, which hasStarSelected reads back.
 */
package com.evrolio.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrolio.android.R;

/**
 * Description: 五星效果
 */

public class FiveStarsView extends LinearLayout {

    /**
     * This size governs mStars, the selection loop and the five DESC_TEXTS entries.
     */
    private static final int MAX_STAR_COUNT = 5;

    private ImageView[] mStars = new ImageView[MAX_STAR_COUNT];
    private TextView mDescTextView;

    /**
     * The label at index i describes a rating of i + 1 stars.
     */
    private static final String[] DESC_TEXTS = new String[]{"非常差", "差", "一般", "好", "非常好"};

    /**
     * setStarSelected shows the description only when this is true and hides it otherwise.
     */
    private boolean mIsDescVisible = false;

    public FiveStarsView(Context context) {
        super(context);
    }

    public FiveStarsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FiveStarsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns true as soon as any star is selected. The result is false before the first rating.
     */
    private boolean hasStarSelected() {
        boolean selected = false;
        for (ImageView starView : mStars) {
            if (starView.isSelected()) {
                selected = true;
                break;
            }
        }
        return selected;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every action, whether down, move or up, is handled the same way, so dragging updates the
        // rating continuously. Returning true keeps the whole gesture coming to this view.
        float x = event.getX();
        // A touch left of the first star sets one star only when a rating already exists. It never
        // clears the rating to zero.
        if (x < mStars[0].getLeft()) {
            if (hasStarSelected()) {
                setStarSelected(0);
            }
        } else if (x < mStars[0].getRight()) {
            setStarSelected(0);
        } else if (x > mStars[1].getLeft() && x < mStars[1].getRight()) {
            setStarSelected(1);
        } else if (x > mStars[2].getLeft() && x < mStars[2].getRight()) {
            setStarSelected(2);
        } else if (x > mStars[3].getLeft() && x < mStars[3].getRight()) {
            setStarSelected(3);
        } else if (x > mStars[4].getLeft() && x < mStars[4].getRight()) {
            setStarSelected(4);
        }
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The stars exist only after this runs, so the view must be inflated from XML before it
        // receives touches. Otherwise the mStars entries stay null.
        LayoutInflater.from(getContext()).inflate(R.layout.five_stars_layout, this);
        initView();
    }

    private void initView() {
        mStars[0] = (ImageView) findViewById(R.id.efficiency_star1);
        mStars[1] = (ImageView) findViewById(R.id.efficiency_star2);
        mStars[2] = (ImageView) findViewById(R.id.efficiency_star3);
        mStars[3] = (ImageView) findViewById(R.id.efficiency_star4);
        mStars[4] = (ImageView) findViewById(R.id.efficiency_star5);
        mDescTextView = (TextView) findViewById(R.id.efficiency_description);
    }

    private void setStarSelected(int index) {
        if (mIsDescVisible) {
            mDescTextView.setVisibility(VISIBLE);
        } else {
            mDescTextView.setVisibility(GONE);
        }
        // index must be 0–4 to stay inside DESC_TEXTS.
        mDescTextView.setText(DESC_TEXTS[index]);
        for (int i = 0; i < MAX_STAR_COUNT; i++) {
            // Using i <= index selects a leading run of stars. For example, index 2 selects stars
            // 0, 1 and 2, and deselects 3 and 4.
            mStars[i].setSelected(i <= index);
        }
    }
}
