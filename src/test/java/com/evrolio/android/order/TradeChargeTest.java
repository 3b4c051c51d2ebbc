package com.evrolio.android.order;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.evrolio.android.AppTest;
import com.evrolio.android.R;
import com.evrolio.android.network.result.Industry;
import com.evrolio.android.ui.activity.PublishServiceActivity;
import com.evrolio.android.ui.activity.ServiceRateActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The publish page (the selling issue's) links to the trade charge of the industry chosen in its
 * industry picker; the test hands the picker's answer back as the picker would.
 */
public class TradeChargeTest extends AppTest {

    @Test
    public void thePublishPageShowsTheTradeChargeOfTheChosenIndustry() {
        signIn("13800000091");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PublishServiceActivity.class)
                .putExtra("publish_service_op", "op_publish");
        PublishServiceActivity publish = Robolectric.buildActivity(PublishServiceActivity.class, open).setup().get();
        publish.findViewById(R.id.industry_container).performClick();
        Industry design = new Industry();
        design.setIndustry_id(101);
        design.setName("平面设计");
        design.setTrade_charge_ratio(5);
        shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("industry", design));
        publish.findViewById(R.id.service_rate).performClick();
        ServiceRateActivity rate = next(publish, ServiceRateActivity.class);
        waitUntil("trade charge", () -> ((TextView) rate.findViewById(R.id.rate_count)).length() > 0);
        assertEquals("5%", ((TextView) rate.findViewById(R.id.rate_count)).getText().toString());
        assertEquals("平面设计服务费率", ((TextView) rate.findViewById(R.id.rate_title)).getText().toString());
    }
}
