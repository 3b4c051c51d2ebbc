/*
 * Keeps one shared instance whose show and dismiss calls go straight to LoadingManager's
 * singleton, so it holds no state of its own.
 */
package com.evrolio.android.ui.util;

import android.app.Activity;

/**
 * 页面加载圈. 与 LoadingManager 是同一件事, 这里直接交给它, 每个 Activity 仍只有一个加载圈.
 */
public class LoadingDialogManager {

    private LoadingDialogManager() {
    }

    /**
     * The instance is created when getInstance first touches this holder class, and class
     * initialization runs only once.
     */
    private static class LoadingDialogManagerHolder {
        private static final LoadingDialogManager instance = new LoadingDialogManager();
    }

    public static LoadingDialogManager getInstance() {
        return LoadingDialogManagerHolder.instance;
    }

    public void show(Activity activity) {
        LoadingManager.getInstance().show(activity);
    }

    public void dismiss(Activity activity) {
        LoadingManager.getInstance().dismiss(activity);
    }
}
