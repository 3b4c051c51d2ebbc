package com.evrolio.android.selling;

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

import java.util.ArrayList;
import java.util.List;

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

    /** HomeActivity with the user centre tab open. */
    protected HomeActivity userCentre() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab_user_center).performClick();
        waitUntil("user centre", () -> home.findViewById(R.id.user_center_my_service_container) != null);
        return home;
    }
}
