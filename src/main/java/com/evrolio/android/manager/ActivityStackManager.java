package com.evrolio.android.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open activities, oldest first. BaseActivity adds and removes itself.
 */
public class ActivityStackManager {
    private final List<Activity> mActivities = new ArrayList<>();

    private ActivityStackManager() {
    }

    private static class InstanceHolder {
        private static final ActivityStackManager instance = new ActivityStackManager();
    }

    public static ActivityStackManager getInstance() {
        return InstanceHolder.instance;
    }

    public void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    public void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    /**
     * Finishes the sign-in screens that lie directly beneath the given activity, so that the
     * user comes back to the screen from which the sign-in started.
     */
    public void clearStack(Activity top) {
        int index = mActivities.indexOf(top);
        for (int i = index - 1; i >= 0; i--) {
            Activity activity = mActivities.get(i);
            if (!activity.getClass().getSimpleName().contains("Login")) {
                break;
            }
            activity.finish();
        }
    }

    public void finishAllActivities() {
        for (Activity activity : new ArrayList<>(mActivities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        mActivities.clear();
    }
}
