/*
 * Base loading fragment holding a subclass-visible SwitchListener, taking an index.
 */
package com.evrolio.android.ui.fragment;

public class TabSwitchFragment extends BaseLoadingFragment {

    protected SwitchListener switchListener;

    public interface SwitchListener {
        void switchFragment(int index);
    }

}
