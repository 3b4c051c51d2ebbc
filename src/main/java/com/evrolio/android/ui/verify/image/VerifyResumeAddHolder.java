/*
 * Sizes and wires the "add" tile of the four-column resume grid. The constructor sizes the add
 * view once from the screen width. bindAddClick makes a tap ask the hosting VerifyResumeActivity
 * to add images, and the tap does nothing in any other activity.
 */
package com.evrolio.android.ui.verify.image;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.evrolio.android.R;
import com.evrolio.android.ui.activity.VerifyResumeActivity;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.StringUtils2;

public class VerifyResumeAddHolder extends RecyclerView.ViewHolder {

    private View addView;

    public VerifyResumeAddHolder(View itemView) {
        super(itemView);
        addView=itemView.findViewById(R.id.add_view);
        // four cells per row, minus the cell padding
        int size=(StringUtils2.getScreenWidth()- StringUtils2.dpToPx(21.0F))/4- StringUtils2.dpToPx(19.0F);
        ViewGroup.LayoutParams layoutParams=addView.getLayoutParams();
        layoutParams.width=size;
        layoutParams.height=size;
        addView.setLayoutParams(layoutParams);
    }

    public void bindAddClick(){
        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity= UiUtils.findActivity(v);
                if(activity!=null&&activity instanceof VerifyResumeActivity){
                    ((VerifyResumeActivity)activity).addImages();
                }
            }
        });
    }

}
