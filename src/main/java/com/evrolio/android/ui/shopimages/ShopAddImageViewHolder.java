package com.evrolio.android.ui.shopimages;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.evrolio.android.ui.activity.ShopShowPicturesActivity;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.StringUtils2;

/**
 * "Add" tile for the shop picture grid: a third of the width minus 60dp, plus 6dp of extra height.
 * This matches the ShopUploadImageViewHolder tiles.
 */
public class ShopAddImageViewHolder extends RecyclerView.ViewHolder {
    private View contentView;
    public ShopAddImageViewHolder(View itemView) {
        super(itemView);
        int size = (StringUtils2.getScreenWidth() - StringUtils2.dpToPx(60)) / 3;
        itemView.setLayoutParams(new ViewGroup.LayoutParams(size, size + StringUtils2.dpToPx(6)));
        contentView = itemView;
    }

    /**
     * Requires UiUtils.findActivity to return a ShopShowPicturesActivity; any other type throws
     * ClassCastException.
     */
    public void bindClick(){
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ShopShowPicturesActivity)UiUtils.findActivity(contentView)).addImages();
            }
        });
    }
}
