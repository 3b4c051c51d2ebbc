/*
 * Process-wide registry of loading overlays, with one LoadingController per Activity. A controller
 * is created on the window's decor view when first shown and dropped again on dismiss.
 */
package com.evrolio.android.ui.util;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.HashMap;

public class LoadingManager {

    private HashMap<Activity, LoadingController> loadingViews = new HashMap<Activity, LoadingController>();

    private LoadingManager(){
    }

    private static class LoadingManagerHolder {
        /**
         * Holder class: the instance is created by JVM class initialisation on the first
         * getInstance call.
         */
        private static final LoadingManager instance = new LoadingManager();
    }

    public static LoadingManager getInstance() {
        return LoadingManagerHolder.instance;
    }

    public void show(Activity activity) {
        LoadingController controller = loadingViews.get(activity);
        if (controller == null) {
            controller = new LoadingController((ViewGroup) activity.getWindow().getDecorView());
            // Repeated show calls reuse the same controller. The map keeps the Activity referenced
            // until dismiss removes it, so each show should be paired with a dismiss.
            loadingViews.put(activity, controller);
        }
        controller.show();
    }

    public void setLoadingVisible(Activity activity, boolean visible) {
        LoadingController controller = loadingViews.get(activity);
        if (controller != null) {
            controller.setHidden(visible);
        }
    }

    public void dismiss(Activity activity) {
        LoadingController controller = loadingViews.get(activity);
        if (controller != null) {
            controller.hide();
            // The entry is removed after hiding, so the next show builds a new controller.
            loadingViews.remove(activity);
        }
    }

}
