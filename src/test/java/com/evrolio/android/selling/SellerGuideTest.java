/*
 * Checks the guide screen that stands before publishing. The seller's server-side account and shop
 * are changed between clicks so that each submit meets a different missing condition. myShop
 * reaches the shop page the way a tapped push notification does. Each test clears the locally
 * known shop first, so the guide's outcome depends on what the server reports at submit time.
 */
package com.evrolio.android.selling;

import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.push.PushMessageReceiver;
import com.evrolio.android.ui.activity.EditUserInfoActivity;
import com.evrolio.android.ui.activity.PublishServiceActivity;
import com.evrolio.android.ui.activity.VerifyGuideActivity;
import com.evrolio.android.ui.activity.VerifyIndustryActivity;
import com.evrolio.android.ui.activity.VerifyZhimaTipsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SellerGuideTest extends SellerTest {

    private EditUserInfoActivity myShop() {
        // The anonymous subclass calls the receiver's click handler from its instance initializer,
        // passing a JSON extra with page my_shop. The activity that call starts is then built from
        // the application's next started intent.
        new PushMessageReceiver() {
            {
                onNotificationClickedWithNoAction(RuntimeEnvironment.getApplication(), "店铺", "", "{\"page\":\"my_shop\"}");
            }
        };
        EditUserInfoActivity myShop = Robolectric.buildActivity(EditUserInfoActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The shop page is ready once the user name has loaded from the server.
        waitUntil("my shop", () -> ((TextView) myShop.findViewById(R.id.user_name)).getText().length() > 0);
        return myShop;
    }

    /**
     * Reads the tips text of the most recent dialog. It fails if no dialog has been shown.
     */
    private static String tips() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tips_text)).getText().toString();
    }

    @Test
    public void theGuideOpensPublishingWhenTheShopMayPublish() {
        // The seller gets one onSale service, which also matters for the quota check in the other
        // test.
        signInSeller("13700000041", "标志设计", "onSale");
        // The shop was opened on another device: this one does not know it yet.
        UserManager.getInstance().getUser().setShop(null);
        EditUserInfoActivity myShop = myShop();
        myShop.findViewById(R.id.publish_service).performClick();
        VerifyGuideActivity guide = next(myShop, VerifyGuideActivity.class);

        // With everything in place, submit finishes the guide and starts publishing. hasShop
        // turning true shows the guide restored the cleared shop.
        guide.findViewById(R.id.submit_btn).performClick();
        waitUntil("publishing", guide::isFinishing);
        assertEquals(PublishServiceActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(UserManager.getInstance().hasShop());
    }

    @Test
    public void theGuideAsksForWhatIsMissing() {
        signInSeller("13700000042", "标志设计", "onSale");
        UserManager.getInstance().getUser().setShop(null);
        EditUserInfoActivity myShop = myShop();
        myShop.findViewById(R.id.publish_service).performClick();
        VerifyGuideActivity guide = next(myShop, VerifyGuideActivity.class);

        // No real name yet.
        seller.verified = false;
        // With the account not verified, submit shows the real-name dialog. Its second button
        // opens the verification tips screen.
        guide.findViewById(R.id.submit_btn).performClick();
        waitUntil("real-name prompt", () -> ShadowDialog.getLatestDialog() != null && "完成实名认证后即可发布服务".equals(tips()));
        ShadowDialog.getLatestDialog().findViewById(R.id.second_btn).performClick();
        assertEquals(VerifyZhimaTipsActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        // No expert verification (no shop).
        seller.verified = true;
        // Without a shop id on the server, submit opens expert verification. peek is used in the
        // wait so the intent is still there for getNextStartedActivity to consume.
        seller.shopId = 0;
        guide.findViewById(R.id.submit_btn).performClick();
        waitUntil("expert verification", () -> shadowOf(guide).peekNextStartedActivity() != null);
        assertEquals(VerifyIndustryActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        // The shelf is full.
        seller.shopId = shop.id;
        // A maximum of 1 with the one onSale service already seeded fills the shelf, and the
        // dialog names the limit 1.
        shop.info.addProperty("maximum_num", 1);
        guide.findViewById(R.id.submit_btn).performClick();
        waitUntil("quota", () -> ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.one_line_tips)) != null
                && "你最多只能上架1个服务，请先下架部分服务".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.one_line_tips)).getText().toString()));
        assertFalse(guide.isFinishing());
        // The guide stays open while the quota dialog shows, and finishes only when its button is
        // pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.one_line_submit).performClick();
        assertTrue(guide.isFinishing());
        // No branch of the guide ever posted a service.
        assertTrue(server.requests().stream().noneMatch(r -> r.equals("POST /app/v2/seller/service")));
    }
}
