/*
 * Supplies the four pages of a guide ViewPager, one layout per page, inflating each page once and
 * keeping it in an array for later visits. Only the last page is wired up. Its start and invite
 * buttons do nothing until a listener is given through setOnStartClickListener; when one is set,
 * it is called before the next screen opens.
 */
package com.evrolio.android.ui.adapter.pager;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.ui.activity.HomeActivity;
import com.evrolio.android.ui.activity.InviteFriendActivity;
import com.evrolio.android.ui.activity.NewLoginActivity;

public class GuidePagerAdapter extends PagerAdapter {
    private int[] layoutIds = new int[]{R.layout.guide_page_layout1, R.layout.guide_page_layout2, R.layout.guide_page_layout3, R.layout.guide_page_layout4};
    /**
     * One slot per layout. A slot stays null until its page is first shown and then holds the same
     * view for the adapter's lifetime.
     */
    private View[] pageViews = new View[layoutIds.length];
    private View.OnClickListener startClickListener;

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = pageViews[position];
        if (view == null) {
            view = LayoutInflater.from(container.getContext())
                .inflate(layoutIds[position], container, false);
            pageViews[position] = view;
        }
        // Only the last page carries buttons. Its listeners are set again each time it is
        // instantiated, replacing the earlier ones.
        if(position == getCount() - 1) {
            ((TextView) view.findViewById(R.id.start_app_now)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (startClickListener != null) {
                        startClickListener.onClick(v);
                        Intent intent = new Intent(v.getContext(), HomeActivity.class);
                        v.getContext().startActivity(intent);
                    }
                }
            });
            view.findViewById(R.id.invite_friend).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (startClickListener != null) {
                        startClickListener.onClick(v);
                        boolean isLoggedIn = UserManager.getInstance().isLoggedIn();
                        // Logged-in users go straight to inviting friends. Others are sent to
                        // login first, with fixed arguments whose meaning is set by
                        // NewLoginActivity.
                        if(isLoggedIn){
                            InviteFriendActivity.start(v.getContext(), false, true);

                        }else{
                            NewLoginActivity.start(v.getContext(), true, 4098);
                        }
                    }
                }
            });

        }
        container.addView(view);
        return view;
    }

    public void setOnStartClickListener(View.OnClickListener listener) {
        this.startClickListener = listener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is only detached here. It stays cached in pageViews and is added back by
        // instantiateItem.
        container.removeView((View)object);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public int getCount() {
        return layoutIds.length;
    }
}
