package com.evrolio.android.selling;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.evrolio.android.AppTest;
import com.evrolio.android.R;
import com.evrolio.android.login.AccountManager;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.User;
import com.evrolio.android.network.subscriber.SimpleSubscriber;
import com.evrolio.android.ui.activity.HomeActivity;
import com.evrolio.server.Accounts;
import com.evrolio.server.Catalog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A signed-in seller with a shop and services, and the way to the user centre. */
public abstract class SellerTest extends AppTest {
    protected Accounts.Account seller;
    protected Catalog.Shop shop;

    /** Signs in a real-name verified user with a shop holding services of the given titles and states. */
    protected void signInSeller(String mobile, String... titlesAndStates) {
        seller = server.accounts.create(mobile, "secret1");
        seller.verified = true;
        shop = server.catalog.openShop(seller);
        for (int i = 0; i < titlesAndStates.length; i += 2) {
            Catalog.Service s = server.catalog.addService(shop);
            s.title = titlesAndStates[i];
            s.state = titlesAndStates[i + 1];
            s.slogan = "";
            s.price = 100 + i;
            s.channel = "online";
            s.industryId = 101;
            s.regionId = 1;
            s.thumb = "/files/seed/s" + i + ".png";
            s.content = "详情";
            s.updateTime -= i;
        }
        List<Object> done = new ArrayList<>();
        AccountManager.getInstance().login(mobile, "secret1", new SimpleSubscriber<BaseResult<User>>() {
            @Override
            public void onNext(BaseResult<User> result) {
                done.add(result);
            }
        });
        waitUntil("login of " + mobile, () -> !done.isEmpty() && UserManager.getInstance().hasShop());
    }

    /** Writes a small JPEG picture in the app's cache, as a photo on the device. */
    protected static File photo(String name) {
        try {
            File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), name + ".jpg");
            BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
            image.setRGB(1, 1, name.hashCode());
            ImageIO.write(image, "jpg", file);
            return file;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Android runs the app's started and bound services; Robolectric does not. One instance per
     * service class gets the bindings and every start command, as the system would give it.
     */
    protected static void runServices(Class<? extends Service>... classes) {
        for (Class<? extends Service> c : classes) {
            Service service = Robolectric.setupService(c);
            services.put(new ComponentName(RuntimeEnvironment.getApplication(), c).getClassName(), service);
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent(RuntimeEnvironment.getApplication(), c), new ComponentName(RuntimeEnvironment.getApplication(), c), service.onBind(null));
        }
    }

    private static final Map<String, Service> services = new HashMap<>();

    /** Hands the started services their start commands. */
    protected static void deliverServiceStarts() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getExtras() == null) {
                continue; // Robolectric lists the bindService calls here too
            }
            services.get(intent.getComponent().getClassName()).onStartCommand(intent, 0, 1);
        }
    }

    /** True when every upload service has finished what it was given (their binders tell). */
    protected static boolean uploadsFinished() {
        for (Service service : services.values()) {
            try {
                Object binder = service.onBind(null);
                if (!(Boolean) binder.getClass().getMethod("isFinished").invoke(binder)) {
                    return false;
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return true;
    }

    /** Gives the parent the result the child finished with, as Android does on return. */
    protected static void returnResult(Activity parent, Activity child) {
        assertTrue(child.getClass().getSimpleName() + " finished", child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** HomeActivity with the user centre tab open. */
    protected HomeActivity userCentre() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab_user_center).performClick();
        waitUntil("user centre", () -> home.findViewById(R.id.user_center_my_service_container) != null);
        return home;
    }

    /** A touch event of one finger on the view. */
    protected static void touch(View target, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        target.dispatchTouchEvent(event);
        event.recycle();
    }

    protected static View cell(RecyclerView grid, int position) {
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Long-presses the first cell of the grid, drags it onto the second and lets it go, as a finger does on the mover. */
    protected static void dragFirstOntoSecond(View mover, RecyclerView grid) {
        touch(mover, MotionEvent.ACTION_DOWN, cell(grid, 0).getLeft() + 10, cell(grid, 0).getTop() + 20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        float x = cell(grid, 1).getLeft() + 10;
        float y = cell(grid, 1).getTop() + 20;
        touch(mover, MotionEvent.ACTION_MOVE, x, y);
        touch(mover, MotionEvent.ACTION_MOVE, x, y);
        touch(mover, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }
}
