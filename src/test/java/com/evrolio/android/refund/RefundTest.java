package com.evrolio.android.refund;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.evrolio.android.R;
import com.evrolio.android.gallery.MediaFiles;
import com.evrolio.android.order.OrderTest;
import com.evrolio.android.ui.activity.ChooseRefundReasonActivity;
import com.evrolio.android.ui.activity.OrderDetailActivity;
import com.evrolio.android.ui.activity.RefundDetailActivity;
import com.evrolio.android.ui.adapter2.ProofUploadAdapter;
import com.evrolio.android.ui.refund.holder.ProofImageViewHolder;
import com.evrolio.server.Accounts;
import com.evrolio.server.OrderApi;
import com.evrolio.server.RefundApi;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/** Ways through the refund screens shared by the refund tests. */
public abstract class RefundTest extends OrderTest {

    /** The buyer's order of 企业标志设计 (800), paid and accepted by the seller; the buyer is logged in after. */
    protected static OrderApi.Order accepted(Accounts.Account buyer) {
        OrderApi.Order order = buy("标志");
        server.orders.paid(order.no);
        logIn(seller());
        api(a -> a.receiceOrder(order.no, token()));
        logIn(buyer);
        return order;
    }

    /** The buyer's refund of the order as the app asks for it (one proof); the refund made. */
    protected static RefundApi.Refund applied(OrderApi.Order order, double amount) {
        api(a -> a.commitRefund(amount, "没有开始设计", "[{\"image\":\"shop/verify/1/a.jpg\",\"text\":\"\"}]", "notStarted",
                order.no, token()));
        return server.refunds.refunds.get(order.refundNo);
    }

    /** Home → the in-progress orders of one side (bought or sold) → the only order's detail. */
    protected static OrderDetailActivity orderDetail(int entry) {
        return detail(rows(myOrders(entry), 0, 1).get(0));
    }

    /** The order detail's refund button, followed to the refund's detail, loaded. */
    protected static RefundDetailActivity refundDetail(OrderDetailActivity order) {
        order.findViewById(R.id.text_rate).performClick();
        return loaded(next(order, RefundDetailActivity.class));
    }

    protected static RefundDetailActivity loaded(RefundDetailActivity detail) {
        LinearLayout journal = detail.findViewById(R.id.message_container);
        waitUntil("refund detail", () -> journal.getChildCount() > 0
                && detail.findViewById(R.id.loading_view).getVisibility() != View.VISIBLE);
        return detail;
    }

    /** The minutes left that the countdown entry of a refund's journal shows. */
    protected static int minutesLeft(View countDown) {
        return Integer.parseInt(text(countDown, R.id.refund_remain_day)) * 1440
                + Integer.parseInt(text(countDown, R.id.refund_remain_hour)) * 60 + Integer.parseInt(text(countDown, R.id.refund_remain_minute));
    }

    /** Taps a reason chooser, checks the reason of that row and hands the choice back. */
    protected static void choose(Activity screen, View cause, int row) {
        cause.performClick();
        ChooseRefundReasonActivity picker = next(screen, ChooseRefundReasonActivity.class);
        ((LinearLayout) picker.findViewById(R.id.refund_reason_container)).getChildAt(row).performClick();
        picker.findViewById(R.id.title_right_text).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, 0,
                shadowOf(picker).getResultIntent());
    }

    /** Picks a gallery image for the empty proof slot of the list and waits until the slot holds its uploaded key. */
    protected static void addProof(Activity screen, RecyclerView list, File image) {
        layout(list);
        ProofUploadAdapter adapter = (ProofUploadAdapter) list.getAdapter();
        int proofs = adapter.buildProofsJson().split("image").length;
        ProofImageViewHolder slot = (ProofImageViewHolder) list.findViewHolderForAdapterPosition(adapter.getItemCount() - 1);
        slot.itemView.findViewById(R.id.upload_image_view).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(MediaFiles.imageUri(image)));
        waitUntil("proof upload", () -> !adapter.hasValidProof() && adapter.buildProofsJson().split("image").length == proofs + 1);
        idle();
    }
}
