/*
 * Static helpers for Android screens: finding the activity behind a context or view, showing
 * toasts through ToastHelper, sizing and placing dialog windows, showing and hiding the soft
 * keyboard, styling a switch track, and adjusting the status bar. Dark status bar icons are set
 * per vendor, through reflection on MIUI and Meizu window fields, or by a system UI visibility
 * flag on SDK 23 and later. Other helpers add list headers, mask text with invisible characters,
 * and sum a view's offsets through its ancestors.
 */
package com.evrolio.android.ui.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v7.widget.SwitchCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.RequestCreator;
import com.evrolio.android.R;
import com.evrolio.android.application.EvroLio;
import com.evrolio.android.ui.drawable.PillBarDrawable;
import com.evrolio.android.util.StringUtils2;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class UiUtils {

    /**
     * Unwraps ContextWrapper layers through getBaseContext until an Activity is found. It returns
     * null when the chain ends without one, as with an application context.
     */
    public static Activity findActivity(Context context) {
        Context curContext = context;
        while (curContext instanceof ContextWrapper) {
            if (curContext instanceof Activity) {
                return (Activity)curContext;
            }
            curContext = ((ContextWrapper)curContext).getBaseContext();
        }
        return null;
    }

    public static Activity findActivity(View view) {
        return findActivity(view.getContext());
    }

    public static RequestCreator applyDefaultAvatar(RequestCreator requestCreator) {
        return requestCreator.placeholder(R.drawable.user_default_avatar);
    }

    /**
     * Makes the window full width with a transparent background; nothing happens when the dialog
     * has no window.
     */
    public static void setFullWidthDialog(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(null);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public static void showToast(Context context, int resId) {
        ToastHelper.getInstance().show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showToastWithDuration(Context context, int resId, int duration) {
        ToastHelper.getInstance().show(context, resId, duration);
    }

    public static void hideKeyboard(Context context, View v) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public static void showToast(Context context, String message) {
        ToastHelper.getInstance().show(context, message, Toast.LENGTH_SHORT);
    }

    /**
     * The checked state uses a default PillBarDrawable and the unchecked state one with a fixed
     * fill colour, chosen by the state_checked and negated state_checked entries.
     */
    public static void styleSwitchTrack(SwitchCompat switchCompat) {
        StateListDrawable trackDrawable = new StateListDrawable();
        PillBarDrawable checkedBarDrawable = new PillBarDrawable();
        PillBarDrawable uncheckedBarDrawable = new PillBarDrawable();
        uncheckedBarDrawable.setFillColor(0xffd7d7d7);
        trackDrawable.addState(new int[] {android.R.attr.state_checked}, checkedBarDrawable);
        trackDrawable.addState(new int[] {-android.R.attr.state_checked}, uncheckedBarDrawable);
        switchCompat.setTrackDrawable(trackDrawable);
    }

    /**
     * MIUI gets its own flag and, from SDK 23, the system UI flag too. Meizu gets only its own
     * flag. Other devices get the system UI flag from SDK 23 and nothing below it. The flag
     * replaces the decor view's whole system UI visibility rather than adding to it.
     */
    public static void setStatusBarDarkMode(Window mWindow) {
        if (StringUtils2.isMiui()) {
            setMiuiDarkStatusBar(mWindow);
            if (StringUtils2.isSdkAtLeast(23)) {
                mWindow.getDecorView().setSystemUiVisibility(0x00002000);
            }
        } else if (StringUtils2.isMeizu()) {
            setMeizuDarkStatusBar(mWindow);
        } else if (StringUtils2.isSdkAtLeast(23)) {
            mWindow.getDecorView().setSystemUiVisibility(0x00002000);
        }
    }

    public static void showKeyboard(final EditText editText) {
        InputMethodManager inputMethodManager = (InputMethodManager)editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard open until it is closed explicitly, unlike the
        // SHOW_IMPLICIT request in showKeyboardImplicit.
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Moves focus to focusView on the next action and reports it handled. Every other action
     * returns false, so the default handling still runs.
     */
    public static void bindImeActionFocus(EditText editText, final View focusView) {
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    focusView.requestFocus();
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * ListView before KitKat does not accept header views once an adapter is set. On those
     * versions a present adapter is detached, the headers are added, and baseAdapter is set again.
     * baseAdapter is used only in that branch.
     */
    public static void addHeaderViews(ListView listView, BaseAdapter baseAdapter, View... addingViews) {
        if (StringUtils2.isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {
            for (View v : addingViews) {
                listView.addHeaderView(v);
            }
        } else {
            if (listView.getAdapter() != null) {
                listView.setAdapter(null);
                for (View v : addingViews) {
                    listView.addHeaderView(v);
                }
                listView.setAdapter(baseAdapter);
            } else {
                for (View v : addingViews) {
                    listView.addHeaderView(v);
                }
            }
        }
    }

    /**
     * Appends pendingMaskLength copies of a fixed character and colours only the appended range
     * with a zero-alpha colour, so the characters take up space but are not seen. With text "12"
     * and a length of 3, the span covers indices 2 to 5.
     */
    public static void appendMaskSuffix(TextView textView, int pendingMaskLength) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        stringBuilder.append(textView.getText());
        for (int i = 0; i < pendingMaskLength; ++i) {
            stringBuilder.append("码");
        }
        stringBuilder.setSpan(new ForegroundColorSpan(0x00ffffff), textView.length(),
                stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(stringBuilder);
    }

    /**
     * visible true switches to the hide icon with masked text; false switches to the show icon
     * with plain text. The cursor is put back at the end in both cases.
     */
    public static void togglePasswordVisibility (boolean visible, EditText editText, ImageView showPasswordView) {
        if (visible) {
            showPasswordView.setImageResource(R.drawable.new_hide_password);
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            editText.setSelection (editText.length());
        } else {
            showPasswordView.setImageResource(R.drawable.new_show_password);
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            editText.setSelection (editText.length());
        }
    }

    public static void setupTransparentDialog(Dialog dialog) {
        setFullWidthDialog(dialog);
        dialog.setCanceledOnTouchOutside(true);
    }

    public static void showLongToast(Context context, String message) {
        ToastHelper.getInstance().show(context, message, Toast.LENGTH_LONG);
    }

    // pass status bar height to view.
    public static void applyStatusBarPadding(View view) {
        // The sum assumes a fixed layout height: a height of 48 with a status bar of 24 becomes 72
        // with 24 of top padding, so the content keeps 48. Side and bottom padding become 0, and
        // each call adds the height again.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = layoutParams.height + StringUtils2.getStatusBarHeight(EvroLio.application);
        view.setPadding(0, StringUtils2.getStatusBarHeight(EvroLio.application), 0, 0);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Looks up the MIUI dark-mode flag on a window manager class and passes it as both arguments
     * of the window's setExtraFlags method. Any failure, such as a missing class, is printed and
     * ignored.
     */
    private static void setMiuiDarkStatusBar(Window mWindow) {
        if (mWindow != null) {
            Class clazz = mWindow.getClass();
            try {
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams
                        .getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                int darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class,
                        int.class);
                extraFlagField.invoke(mWindow, darkModeFlag, darkModeFlag);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public static void showKeyboardImplicit(final EditText editText) {
        InputMethodManager inputMethodManager = (InputMethodManager)editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Adds the view's bottom to the top offset of each View ancestor, stopping at the first parent
     * that is not a View. A view with bottom 50, in a parent at top 100, inside a root at top 0,
     * gives 150. Scroll offsets are not subtracted.
     */
    public static int getBottomInWindow(View view) {
        int bottom = view.getBottom();
        while (view.getParent() instanceof View) {
            ViewParent parent = view.getParent();
            view = (View)parent;
            bottom = bottom + view.getTop();
        }
        return bottom;
    }

    /**
     * Cancel on outside touch is set even when the dialog has no window; only the background and
     * size depend on the window.
     */
    public static void setFullScreenDialog(Dialog dialog) {
        Window window = dialog.getWindow();
        dialog.setCanceledOnTouchOutside(true);
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
            window.getAttributes().height = WindowManager.LayoutParams.MATCH_PARENT;
        }
    }

    /**
     * ORs the value of the private static Meizu dark-icon field into the window attributes'
     * meizuFlags field and writes the attributes back, keeping the other bits. Failures are
     * printed and ignored.
     */
    private static void setMeizuDarkStatusBar(Window mWindow) {
        if (mWindow != null) {
            try {
                WindowManager.LayoutParams lp = mWindow.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                value |= bit;
                meizuFlags.setInt(lp, value);
                mWindow.setAttributes(lp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Works like getBottomInWindow but starts from the view's top, summing the view's offset and
     * each View ancestor's.
     */
    public static int getTopInWindow(View view) {
        int top = view.getTop();
        while (view.getParent() instanceof View) {
            ViewParent parent = view.getParent();
            view = (View)parent;
            top = top + view.getTop();
        }
        return top;
    }

    /**
     * Only gravity changes, on the attributes object the window returns.
     */
    public static void setBottomGravityDialog(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.getAttributes().gravity = Gravity.BOTTOM;
        }
    }
}
