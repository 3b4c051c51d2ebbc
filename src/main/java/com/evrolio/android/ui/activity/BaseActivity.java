/*
 * Base activity that registers itself with ActivityStackManager for its lifetime and reports page
 * appear and disappear to the MAN page-hit helper on resume and pause. It also unsubscribes every
 * tracked rx Subscriber in onDestroy. Subclasses call initStateView once their layout is in place,
 * then switch between the loading, failure and content views through showPageLoading, showPageFail
 * and showPageSuccess. The static fixFocusedViewLeak hooks each activity created afterwards with a
 * FocusLeakListener. That listener reads InputMethodManager internals by reflection so the manager
 * stops holding on to a focused view whose window has gone.
 */
package com.evrolio.android.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.sdk.android.man.MANServiceProvider;
import com.evrolio.android.R;
import com.evrolio.android.manager.ActivityStackManager;
import com.evrolio.android.ui.listener.EmptyClickListener;
import com.evrolio.android.ui.util.ImmersiveStatusBar;
import com.evrolio.android.ui.util.LoadingStateSwitcher;
import com.evrolio.android.ui.widget.LoadingProgressView;

import rx.Subscriber;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends AppCompatActivity {
    /**
     * Resolves the private InputMethodManager members once, then registers lifecycle callbacks so
     * that each activity created later gets its own FocusLeakListener. If a required field or
     * method is missing, the error is logged and no callbacks are registered, so the workaround
     * stays off.
     */
    public static void fixFocusedViewLeak(Application application) {
        // On SDK levels above 23 nothing is looked up or registered.
        if (Build.VERSION.SDK_INT > 23) {
            return;
        }
        final InputMethodManager inputMethodManager = (InputMethodManager) application.getSystemService(Context.INPUT_METHOD_SERVICE);

        try {
            final Field mServedView = InputMethodManager.class.getDeclaredField("mServedView");
            mServedView.setAccessible(true);

            // The object read from this field serves as the monitor whenever the served-view
            // fields are read or cleared.
            final Field mLock = InputMethodManager.class.getDeclaredField("mH");
            mLock.setAccessible(true);

            final Method mFinishInputLocked = InputMethodManager.class.getDeclaredMethod("finishInputLocked");
            mFinishInputLocked.setAccessible(true);

            final Method mFocusIn = InputMethodManager.class.getDeclaredMethod("focusIn", View.class);
            mFocusIn.setAccessible(true);

            Field nextServedViewField = null;
            try {
                nextServedViewField = InputMethodManager.class.getDeclaredField("mLastSrvView");
                nextServedViewField.setAccessible(true);
            } catch (Exception ignored) {
                // the field only exists on some devices
            }
            // A final copy is needed for the anonymous callback class; it is null when the
            // optional field was not found.
            final Field finalNextServedViewField = nextServedViewField;

            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    // Runs in onActivityCreated, so every activity created after registration gets
                    // a fresh listener on the view tree observer of its decor's root view; the
                    // other lifecycle callbacks do nothing.
                    FocusLeakListener mListener = new FocusLeakListener(
                            inputMethodManager, mLock, mServedView, mFinishInputLocked, finalNextServedViewField);
                    activity.getWindow().getDecorView().getRootView().getViewTreeObserver()
                            .addOnGlobalFocusChangeListener(mListener);
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            });

        } catch (NoSuchFieldException e) {
            Log.e("IMMLeaks", "Unexpected reflection exception", e);
        } catch (NoSuchMethodException e) {
            Log.e("IMMLeaks", "Unexpected reflection exception", e);
        }
    }
    /**
     * Created in onCreate, so addSubscriber and removeSubscriber must not be called before
     * onCreate has run.
     */
    private List<Subscriber> mSubscribers;

    public static final int ICON_TYPE_BACK = 1;

    public static final int ICON_TYPE_CLOSE = 2;

    protected LoadingProgressView mLoadingProgressView;

    protected View mLoadFail;

    protected View mReloadData;

    protected ImmersiveStatusBar mStatusBarSetter;

    /**
     * Built only by initStateView; the showPage methods dereference it, so initStateView must be
     * called first.
     */
    private LoadingStateSwitcher mStateViewManager;

    private View mContentView;

    public void addSubscriber(Subscriber subscriber) {
        this.mSubscribers.add(subscriber);
    }

    protected void initStateView(View.OnClickListener reloadDataClickListener) {
        this.initStateView(null, reloadDataClickListener);
    }

    /**
     * Expects the current layout to contain loading_view and load_fail, with a reload_data child
     * inside load_fail. The reload listener is bound only to reload_data, while the failure panel
     * itself gets an EmptyClickListener. With the one-argument overload the content view is null,
     * and that null is what showPageSuccess passes to the switcher.
     */
    protected void initStateView(View contentView, View.OnClickListener reloadDataClickListener) {
        mLoadingProgressView = (LoadingProgressView) findViewById(R.id.loading_view);
        mLoadFail = findViewById(R.id.load_fail);
        mLoadFail.setOnClickListener(new EmptyClickListener());
        mReloadData = mLoadFail.findViewById(R.id.reload_data);
        mReloadData.setOnClickListener(reloadDataClickListener);
        this.mContentView = contentView;
        mStateViewManager = new LoadingStateSwitcher(mLoadingProgressView, mLoadFail, this.mContentView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity stays registered in ActivityStackManager until onDestroy removes it.
        ActivityStackManager.getInstance().addActivity(this);
        this.mSubscribers = new ArrayList<>();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy. Afterwards every subscriber still in the list is
        // unsubscribed and the list is emptied, so a subscriber removed earlier through
        // removeSubscriber is not unsubscribed here.
        ActivityStackManager.getInstance().removeActivity(this);
        super.onDestroy();
        for (Subscriber subscriber : this.mSubscribers) {
            subscriber.unsubscribe();
        }
        this.mSubscribers.clear();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with pageAppear in onResume, so each visible period is reported as one page hit.
        MANServiceProvider.getService().getMANPageHitHelper().pageDisAppear(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MANServiceProvider.getService().getMANPageHitHelper().pageAppear(this);
    }

    public void removeSubscriber(Subscriber subscriber) {
        this.mSubscribers.remove(subscriber);
    }

    protected void setWindowBackgroundTransparent() {
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    protected void showPageFail() {
        mStateViewManager.showState(mLoadFail);
    }

    protected void showPageLoading() {
        mStateViewManager.showState(mLoadingProgressView);
    }

    protected void showPageSuccess() {
        mStateViewManager.showState(mContentView);
    }

    /**
     * Per-activity watcher chained through three callbacks. A focus change moves an attach-state
     * listener onto the newly focused view. That view's detachment schedules an idle handler, and
     * the idle pass runs clearInputLeak.
     */
    static class FocusLeakListener implements MessageQueue.IdleHandler,
            ViewTreeObserver.OnGlobalFocusChangeListener, View.OnAttachStateChangeListener {
        private final InputMethodManager inputManager;
        private final Field servedViewLock;
        private final Field servedViewField;
        private final Method finishInputLockedMethod;
        private final Field lastServedViewField;

        FocusLeakListener(InputMethodManager inputMethodManager, Field mLock,
                          Field mServedView, Method mFinishInputLocked, Field nextServedViewField) {
            this.inputManager = inputMethodManager;
            this.servedViewLock = mLock;
            this.servedViewField = mServedView;
            this.finishInputLockedMethod = mFinishInputLocked;
            this.lastServedViewField = nextServedViewField;
        }

        /**
         * Unwraps ContextWrapper base contexts until an Activity is found. Returns null on
         * reaching an Application, a context that is not a wrapper, or a wrapper whose base is
         * itself, which would otherwise loop forever.
         */
        private Activity findActivity(Context context) {
            while (!(context instanceof Application)) {
                if (context instanceof Activity) {
                    return ((Activity) context);
                }
                if (!(context instanceof ContextWrapper)) {
                    return null;
                }
                final Context baseContext = ((ContextWrapper) context).getBaseContext();
                if (baseContext == context) {
                    return null;
                }
                //noinspection AssignmentToMethodParameter
                context = baseContext;
            }

            return null;
        }

        /**
         * Works under the InputMethodManager lock. It clears the optional last-served field, then
         * examines the served view, and with no served view there is nothing to do. A served view
         * whose window is not GONE is still in use, so the attach listener is re-armed to retry on
         * its next detach. Otherwise, when there is no owning activity or window, or the
         * activity's decor is itself GONE, finishInputLocked is invoked. When the decor is still
         * showing, focus is pulled to the decor instead.
         */
        private void clearInputLeak() {
            try {
                final Object inputMethodManagerLock = this.servedViewLock.get(inputManager);
                if (inputMethodManagerLock != null) {
                    synchronized (inputMethodManagerLock) {
                        if (lastServedViewField != null) {
                            try {
                                lastServedViewField.set(inputManager, null);
                            } catch (Exception e) {
                                // best effort
                            }
                        }

                        final View mServedView = ((View) servedViewField.get(inputManager));
                        if (mServedView == null) {
                            return;
                        }
                        if (mServedView.getWindowVisibility() != View.GONE) {
                            // Still attached to a window: check again once it is detached.
                            mServedView.removeOnAttachStateChangeListener(this);
                            mServedView.addOnAttachStateChangeListener(this);
                        } else {
                            // The view that InputMethodManager is holding onto is detached
                            // from this activity.
                            final Activity activity = findActivity(mServedView.getContext());
                            if (activity == null || activity.getWindow() == null) {
                                finishInputLockedMethod.invoke(inputManager);
                            } else {
                                final View decorView = activity.getWindow().peekDecorView();
                                if (decorView.getWindowVisibility() == View.GONE) {
                                    finishInputLockedMethod.invoke(inputManager);
                                } else {
                                    decorView.requestFocusFromTouch();
                                }
                            }
                        }
                    }
                }
            } catch (IllegalAccessException e) {
                Log.e("IMMLeaks", "Unexpected reflection exception", e);
            } catch (InvocationTargetException e) {
                Log.e("IMMLeaks", "Unexpected reflection exception", e);
            }
        }

        @Override
        public void onGlobalFocusChanged(View oldFocus, View newFocus) {
            // A null new focus leaves the current attach listener and any pending idle check in
            // place.
            if (newFocus == null) {
                return;
            }

            if (oldFocus != null) {
                oldFocus.removeOnAttachStateChangeListener(this);
            }

            // A focus change that arrives before the queue goes idle cancels a check scheduled by
            // an earlier detach.
            Looper.myQueue().removeIdleHandler(this);

            newFocus.addOnAttachStateChangeListener(this);

        }

        @Override
        public void onViewAttachedToWindow(View v) {

        }

        @Override
        public void onViewDetachedFromWindow(View v) {

            // Removing and then re-adding the idle handler leaves at most one pending check, even
            // when several views detach in one pass.
            v.removeOnAttachStateChangeListener(this);
            // Check for the leak once the message queue is idle.
            Looper.myQueue().removeIdleHandler(FocusLeakListener.this);
            Looper.myQueue().addIdleHandler(FocusLeakListener.this);
        }

        @Override
        public boolean queueIdle() {
            clearInputLeak();
            // Returning false drops this handler after a single run; a later detach schedules it
            // again.
            return false;
        }
    }
}
