/*
 * Page hooks for a verification screen: title, new intents, activity results, photo picker, camera
 * and finishing.
 */
package com.evrolio.android.ui.verify.view;

import android.content.Intent;

public interface VerifyPageView {
    String getPageTitle();

    void onNewIntent(Intent intent);

    void onActivityResultHandled(int requestCode, int resultCode, Intent data);

    void showPhotoPicker();

    void showCamera();
    void finishPage();
}
