/*
 * Sizes and wires the "add" tile of a three-column image grid. The constructor computes the cell
 * size once from the screen width and sizes both the item and its add view. bindAddClick then
 * attaches a tap handler that looks up the hosting activity and asks it to add images, but only
 * when that activity is a VerifyThirdPartActivity.
 */
package com.evrolio.android.ui.verify.image;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.evrolio.android.R;
import com.evrolio.android.ui.activity.VerifyThirdPartActivity;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.StringUtils2;

public class ThirdPartAddHolder extends RecyclerView.ViewHolder {

    private View addView;

    public ThirdPartAddHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    private void initViews(View itemView) {
        addView = itemView.findViewById(R.id.add_view);
        // three cells per row
        int size=(StringUtils2.getScreenWidth() - StringUtils2.dpToPx(21.0F))/3;
        // The item is 5 dp taller than it is wide, and the add view is 11 dp smaller than the cell
        // on each axis; e.g. on a 1080 px screen, if dpToPx scales by a density of 3, cells are
        // (1080-63)/3 = 339 px, the item is 354 px tall and the add view is 306 px square.
        itemView.setLayoutParams(new ViewGroup.LayoutParams(size,size+StringUtils2.dpToPx(5.0F)));
        ViewGroup.LayoutParams layoutParams=addView.getLayoutParams();
        layoutParams.width=size-StringUtils2.dpToPx(11.0F);
        layoutParams.height=size-StringUtils2.dpToPx(11.0F);
        addView.setLayoutParams(layoutParams);
    }

    public void bindAddClick(){
        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity= UiUtils.findActivity(v);
                // The instanceof test already rejects null, so in any other activity the tap does
                // nothing.
                if(activity!=null&&activity instanceof VerifyThirdPartActivity){
                    ((VerifyThirdPartActivity)activity).addImages();
                }
            }
        });
    }
}
