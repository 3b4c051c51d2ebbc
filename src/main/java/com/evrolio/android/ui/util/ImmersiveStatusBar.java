/*
 * Makes an Activity's status bar translucent and compensates a top view for the space the bar now
 * covers. Instances come from the static create overloads. apply does the work and can be called
 * repeatedly, because two flags limit each adjustment to once per instance. On Lollipop and later
 * it adds FLAG_TRANSLUCENT_STATUS to the window attributes and grows the top view by the status
 * bar height. Independently of that version check, a translucent instance also calls
 * UiUtils.setStatusBarDarkMode once.
 */
package com.evrolio.android.ui.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.evrolio.android.util.StringUtils2;

public class ImmersiveStatusBar {


    private Activity activity;

    private View topView = null;
    private View bottomView = null;

    /**
     * Guards the height and padding change so a second apply does not add the status bar height
     * twice.
     */
    private boolean paddingApplied = false;

    private boolean translucent = false;
    /**
     * Guards the one-time setStatusBarDarkMode call.
     */
    private boolean statusBarFlagSet = false;

    private ImmersiveStatusBar(Activity activity) {
        this.activity = activity;
    }

    private ImmersiveStatusBar(Activity activity, View topView) {
        this.activity = activity;
        this.topView = topView;
    }

    private ImmersiveStatusBar(Activity activity, View topView, boolean forTranslucent) {
        this.activity = activity;
        this.topView = topView;
        this.translucent = forTranslucent;
    }

    public static ImmersiveStatusBar create(Activity activity) {
        return new ImmersiveStatusBar(activity);
    }

    public static ImmersiveStatusBar create(Activity activity, View topView) {
        return new ImmersiveStatusBar(activity, topView);
    }

    public static ImmersiveStatusBar create(Activity activity, View topView, boolean forTranslucent) {
        return new ImmersiveStatusBar(activity, topView, forTranslucent);
    }

    /**
     * With no top view, apply changes only the window flag and, when forTranslucent is set, the
     * status bar mode.
     */
    public static ImmersiveStatusBar create(Activity activity, boolean forTranslucent) {
        return new ImmersiveStatusBar(activity, null, forTranslucent);
    }

    //设置透明状态栏，并为顶部视图加上状态栏的高度
    public void apply() {
        if (StringUtils2.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            WindowManager.LayoutParams localLayoutParams = activity.getWindow().getAttributes();
            localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
            if (topView != null && !paddingApplied) {
                ViewGroup.LayoutParams layoutParams = topView.getLayoutParams();
                int statusBarHeight = StringUtils2.getStatusBarHeight(activity);
                // Height and top padding grow by the same amount so the content stays below the
                // bar. For example, a 144 px view with a 72 px status bar becomes 216 px with 72
                // px more top padding. The addition expects a fixed pixel height rather than a
                // match or wrap constant.
                layoutParams.height += statusBarHeight;

                topView.setPadding(topView.getPaddingLeft(), topView.getPaddingTop() + statusBarHeight, topView.getPaddingRight(), topView.getPaddingBottom());
                topView.setLayoutParams(layoutParams);

                if (bottomView != null) {
                    ViewGroup.LayoutParams layoutParams2 = bottomView.getLayoutParams();
                    layoutParams2.height += statusBarHeight;

                    bottomView.setPadding(bottomView.getPaddingLeft(), statusBarHeight + bottomView.getPaddingTop(), bottomView.getPaddingRight(), bottomView.getPaddingBottom());
                    bottomView.setLayoutParams(layoutParams);
                }
                paddingApplied = true;
            }
        }
        if (translucent && !statusBarFlagSet) {
            UiUtils.setStatusBarDarkMode(activity.getWindow());
            statusBarFlagSet = true;
        }
    }
}
