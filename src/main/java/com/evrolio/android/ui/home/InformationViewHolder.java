/*
 * Rotates information titles through a TextSwitcher every three seconds and opens the matching
 * information, or the information tab, on click. setInformations resets the index and restarts a
 * self-reposting task on a main-looper handler; stopRotation removes it. The task and the click
 * handler share currentIndex, which after each step points at the title to show next, so the title
 * on screen is the one before it.
 */
package com.evrolio.android.ui.home;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.evrolio.android.R;
import com.evrolio.android.network.result.FenjieInformation;
import com.evrolio.android.ui.activity.HomeActivity;
import com.evrolio.android.ui.util.UiUtils;

import java.util.List;

public class InformationViewHolder extends RecyclerView.ViewHolder {
    /**
     * Index of the next title to show, wrapped to 0 past the end of the list.
     */
    private int currentIndex = 0;
    private List<FenjieInformation> informations;
    private final Handler handler;
    private final Runnable rotateTask=new Runnable() {
        @Override
        public void run() {
            if(titleSwitcher!=null){
                titleSwitcher.setText(informations.get(currentIndex).getTitle());
                currentIndex++;
                if (currentIndex>=informations.size()){
                    currentIndex=0;
                }
            }
            // Reposts itself unconditionally, so the loop runs until stopRotation or
            // setInformations removes it.
            handler.postDelayed(this,3000);
        }
    };
    private TextSwitcher titleSwitcher;
    private TextView moreText;
    public InformationViewHolder(View itemView) {
        super(itemView);
        // Bound to the main looper, so the switcher is updated on the UI thread whichever thread
        // builds the holder.
        handler=new Handler(Looper.getMainLooper());
        initViews(itemView);
    }

    private void initViews(View parent) {
        titleSwitcher= (TextSwitcher) parent.findViewById(R.id.information_content_switcher);
        titleSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView temp=new TextView(parent.getContext());
                temp.setMaxLines(1);
                temp.setSingleLine(true);
                temp.setEllipsize(TextUtils.TruncateAt.END);
                temp.setTextColor(0xFF2A3147);
                temp.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
                return temp;
            }
        });
        titleSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back one, wrapping 0 to the last entry, to find the title now on screen.
                // Example: 3 titles and currentIndex 0 means title 2 was shown last.
                int cursor;
                if(currentIndex!=0){
                    cursor=currentIndex-1;
                }else {
                    cursor=informations.size()-1;
                }
                FenjieInformation information=informations.get(cursor);
                // Opens the information only when the hosting activity is HomeActivity; anywhere
                // else the click does nothing.
                if (UiUtils.findActivity(v) instanceof HomeActivity) {
                    HomeActivity.goInformation(v.getContext(), information.getUuid());
                }

            }
        });
        moreText= (TextView) parent.findViewById(R.id.information_more);
        moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens HomeActivity on its information tab through the fragment extra.
                Intent intent = new Intent(v.getContext(), HomeActivity.class);
                intent.putExtra(HomeActivity.KEY_HOME_FRAGMENT, HomeActivity.TAB_INFORMATION);
                v.getContext().startActivity(intent);

            }
        });
    }

    public void setInformations(List<FenjieInformation> informations) {
        this.informations = informations;
        currentIndex = 0;
        // Removing before posting keeps a single loop running; posting without a delay shows the
        // first title at once.
        handler.removeCallbacks(rotateTask);
        handler.post(rotateTask);
    }

    public void stopRotation() {
        handler.removeCallbacks(rotateTask);
    }
}
