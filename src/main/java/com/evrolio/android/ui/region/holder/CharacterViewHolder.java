/*
 * Holds one list row with a single TextView, which the constructor looks up once and
 * setCharacterText overwrites with the given string.
 */
package com.evrolio.android.ui.region.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evrolio.android.R;

public class CharacterViewHolder extends RecyclerView.ViewHolder {
    private TextView characterText;

    public CharacterViewHolder(View itemView) {
        super(itemView);
        bindViews(itemView);
    }

    private void bindViews(View itemView) {
        characterText = itemView.findViewById(R.id.charecter_text);
    }

    public void setCharacterText(String s) {
        characterText.setText(s);
    }
}
