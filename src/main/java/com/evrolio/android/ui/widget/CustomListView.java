/*
 * A ListView that restores focus to a row's certify_info EditText after the list's height drops by
 * more than the dpToPx(100f) threshold and the list is then laid out again. onSizeChanged records
 * the shortened height, raises mSizeMinus and saves the adapter position of the focused row. The
 * layout-change listener added in init reads these fields and, on a matching layout, focuses that
 * row's EditText with the cursor at the end. The one-argument constructor skips init, so a list
 * built that way never restores focus.
 */
package com.evrolio.android.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.evrolio.android.R;
import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;

public class CustomListView extends ListView {
    /**
     * Set by a large shrink in onSizeChanged and cleared by the listener's first matching layout,
     * which limits the restore attempt to one per shrink.
     */
    private boolean mSizeMinus;
    private int mShortHeight = 0;
    /**
     * Adapter position of the row whose EditText should get focus back, or -1 when there is none.
     */
    private int position;
    /**
     * Deepest focused descendant found at the time of the shrink. The listener only checks that it
     * is non-null.
     */
    View mView;

    public CustomListView(Context context) {
        // This constructor does not call init, so no layout-change listener is registered.
        super(context);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int l, int t, int r, int b, int oldl, int oldt, int oldr, int oldb) {
                Logger.debug("listviewsize", "onLayoutChange:bottom=" + b + ",oldBottom=" + oldb);
                // Both differences must be under the threshold. For example, with a 200 px
                // threshold and mShortHeight at 1000, a layout from oldb 1000 to b 1050 passes. A
                // layout from 1000 back up to 1600 does not.
                if (Math.abs(oldb - b) < StringUtils2.dpToPx(100f) && Math.abs(oldb - mShortHeight) < StringUtils2.dpToPx(100f) && mShortHeight != 0 && mSizeMinus) {
                    // The flag is cleared before the search, so even if no row matches, the
                    // listener will not try again until the next shrink.
                    mSizeMinus = false;
                    if (mView != null && position >= 0) {
                        for (int j = 0; j < getChildCount(); j++) {
                            View ch = getChildAt(j);
                            // Visible children are recycled, so a child index is not an adapter
                            // position. getPositionForView maps each child back to its position.
                            if (getPositionForView(ch) == position) {
                                EditText et = (EditText) ch.findViewById(R.id.certify_info);
                                if (et != null) {
                                    et.requestFocus();
                                    // Setting the selection to the text length puts the cursor
                                    // after the last character.
                                    et.setSelection(et.getEditableText().length());
                                    // Resetting position to -1 marks the request as handled. This
                                    // happens only when the row contains the EditText.
                                    position = -1;
                                }
                                break;
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void addOnLayoutChangeListener(OnLayoutChangeListener listener) {
        super.addOnLayoutChangeListener(listener);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        Logger.debug("listviewsize", "onFocusChanged:gainFocus=" + gainFocus);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a drop of more than the threshold counts. Growth and small changes leave the saved
        // state as it was.
        if (oldh > h && oldh - h > StringUtils2.dpToPx(100f)) {
            mShortHeight = h;
            mSizeMinus = true;
            View v = this;
            //找到ListView中可获得焦点的ViewGroup里面的获得焦点的子View
            while (v != null && (v instanceof ViewGroup)) {
                // The descent stops at a null child or at the first view that is not a ViewGroup.
                v = ((ViewGroup) v).getFocusedChild();
            }
            if (v != null) {
                mView = v;
                // The position comes from this list's direct focused child, which is the row, not
                // from the deep view found above.
                View focusedChild = this.getFocusedChild();
                this.position = this.getPositionForView(focusedChild);
            } else {
                this.position = -1;//position改为-1
            }
        }

        // This logs on every size change, not only on a shrink.
        Logger.debug("listviewsize", "h=" + h + ",oldh=" + oldh);
    }


}
