/*
 * Shows centred toasts one at a time. Each show cancels the previous toast, then creates, centres
 * and displays a new one and remembers it. Only a weak reference is kept, so the helper does not
 * keep a toast alive, and cancel does nothing if the toast has already been collected.
 */
package com.evrolio.android.ui.util;

import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ToastHelper {

    private static ToastHelper instance;
    private WeakReference<Toast> lastToast;

    private ToastHelper() {
    }

    public static ToastHelper getInstance() {
        if (instance == null) {
            instance = new ToastHelper();
        }
        return instance;

    }

    private void centerToast(Toast toast) {
        toast.setGravity(Gravity.CENTER, 0, 0);
        //通过反射关闭Toast的窗口动画
        try {
            // Reflection looks up getWindowParams on Toast and zeroes windowAnimations. If any
            // step throws, the stack trace is printed and the toast is still shown centred with
            // its default animation.
            Method getWindowParams = Toast.class.getMethod("getWindowParams");
            WindowManager.LayoutParams windowParams = (WindowManager.LayoutParams) getWindowParams.invoke(toast);
            windowParams.windowAnimations = 0;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public void show(Context context, int textResId, int duration) {
        cancel();
        Toast toast = Toast.makeText(context, textResId, duration);
        centerToast(toast);
        toast.show();
        lastToast = new WeakReference<Toast>(toast);
    }

    public void show(Context context, String text, int duration) {
        cancel();
        Toast toast = Toast.makeText(context, text, duration);
        centerToast(toast);
        toast.show();
        lastToast = new WeakReference<Toast>(toast);
    }

    public void cancel() {
        if (lastToast != null) {
            Toast toast = lastToast.get();
            if (toast != null) {
                toast.cancel();
            }
            // The reference is cleared even when the toast was already collected, so a repeated
            // cancel does nothing.
            lastToast = null;
        }
    }

}
