// Host part (Robolectric stands in for the device): a toast on a device has window parameters,
// which the app's ToastHelper adjusts; Robolectric's toast has none, so this gives it a set.
package com.evrolio.host;

import android.view.WindowManager;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@Implements(Toast.class)
public class HostToast extends ShadowToast {
    private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();

    @Implementation
    protected WindowManager.LayoutParams getWindowParams() {
        return params;
    }
}
