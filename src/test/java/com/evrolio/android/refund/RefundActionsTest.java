/*
 * Covers what each side can do from a refund's detail once the buyer has applied for 300. The
 * seller refuses with a reason, the buyer edits the application, and the buyer asks the platform
 * to step in, which is offered only after a refusal. Each test sets up through the inherited
 * accepted and applied helpers and reaches the refund detail through the order detail. It checks
 * the refund record on the server, including its journal entries, and the buttons the detail shows
 * afterwards.
 */
package com.evrolio.android.refund;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.evrolio.android.R;
import com.evrolio.android.gallery.MediaFiles;
import com.evrolio.android.ui.activity.InterveneActivity;
import com.evrolio.android.ui.activity.RefundActivity;
import com.evrolio.android.ui.activity.RefundDetailActivity;
import com.evrolio.android.ui.refund.holder.RefundReasonViewHolder;
import com.evrolio.server.Accounts;
import com.evrolio.server.OrderApi;
import com.evrolio.server.RefundApi;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;

/** Editing, refusing and asking the platform to intervene, from the refund's detail. */
public class RefundActionsTest extends RefundTest {

    @Test
    public void theSellerRefusesWithAReason() {
        Accounts.Account buyer = signIn("13800000111");
        RefundApi.Refund refund = applied(accepted(buyer), 300);
        logIn(seller());
        RefundDetailActivity detail = refundDetail(orderDetail(R.id.sold_in_execution_container));
        // For the seller, the middle of the three buttons refuses the application.
        assertEquals("拒绝申请", text(detail, R.id.second_button_in_three));
        detail.findViewById(R.id.second_button_in_three).performClick();
        RefundActivity refuse = next(detail, RefundActivity.class);
        RecyclerView list = refuse.findViewById(R.id.recycler_view);
        refuse.findViewById(R.id.title_right_text).performClick();
        // Submitting before a refusal reason is chosen is refused with this toast.
        assertEquals("请选择拒绝原因", ShadowToast.getTextOfLatestToast());
        RefundReasonViewHolder head = holder(list, RefundReasonViewHolder.class);
        // The seller's choice 1 is stored as goodsOk.
        choose(refuse, head.itemView.findViewById(R.id.select_refund_cause), 1);
        ((EditText) holder(list, RefundReasonViewHolder.class).itemView.findViewById(R.id.refund_note)).setText("设计已经开始");

        refuse.findViewById(R.id.title_right_text).performClick();
        waitUntil("refused", () -> refuse.isFinishing());
        assertEquals("sellerDisagree", refund.state);
        // Journal entry 1 is the refusal, after the application at entry 0.
        assertEquals("goodsOk", refund.journal.get(1).get("reason").getAsString());
        assertEquals("设计已经开始", refund.journal.get(1).get("message").getAsString());
        // After the refusal the detail switches to two buttons, the second asking for
        // intervention.
        waitUntil("buttons after refusing", () -> "申请介入".equals(text(detail, R.id.second_button_in_two)));
    }

    @Test
    public void theBuyerEditsTheApplication() {
        Accounts.Account buyer = signIn("13800000112");
        RefundApi.Refund refund = applied(accepted(buyer), 300);
        RefundDetailActivity detail = refundDetail(orderDetail(R.id.bought_in_progress_container));
        assertEquals("修改申请", text(detail, R.id.first_button_in_three));
        detail.findViewById(R.id.first_button_in_three).performClick();
        RefundActivity edit = next(detail, RefundActivity.class);
        RecyclerView list = edit.findViewById(R.id.recycler_view);
        EditText note = holder(list, RefundReasonViewHolder.class).itemView.findViewById(R.id.refund_note);
        // The note is prefilled from the application made by the applied helper.
        assertEquals("没有开始设计", note.getText().toString());
        note.setText("");
        edit.findViewById(R.id.title_right_text).performClick();
        // An emptied note is refused before anything is sent.
        assertEquals("请输入退款说明", ShadowToast.getTextOfLatestToast());
        note.setText("约定的开工日已过");
        // In the buyer's list choice 1 is stored as notFinished, while choice 1 on the seller's
        // refusal form meant goodsOk.
        choose(edit, holder(list, RefundReasonViewHolder.class).itemView.findViewById(R.id.select_refund_cause), 1);

        edit.findViewById(R.id.title_right_text).performClick();
        waitUntil("edited", () -> edit.isFinishing());
        assertEquals("editRefund", refund.state);
        assertEquals("notFinished", refund.reason);
        assertEquals("约定的开工日已过", refund.message);
        // The untouched amount stays 300.
        assertEquals(300, refund.refundAmount, 0.001);
        LinearLayout journal = detail.findViewById(R.id.message_container);
        waitUntil("journal after editing", () -> journal.getChildCount() > 3);
        assertEquals("申请退款金额：300.00元，退款原因：规定时间内未完成，退款说明：约定的开工日已过",
                text(journal.getChildAt(1), R.id.modify_refund_content));
    }

    @Test
    public void interventionIsExplainedUntilTheSellerRefusesThenAskedFor() throws Exception {
        MediaFiles.install();
        File photo = MediaFiles.addImage("DCIM/Camera", "chat.png", 60, 40);
        Accounts.Account buyer = signIn("13800000113");
        OrderApi.Order order = accepted(buyer);
        RefundApi.Refund refund = applied(order, 300);
        RefundDetailActivity detail = refundDetail(orderDetail(R.id.bought_in_progress_container));
        // Before any refusal, the third button opens only an explanation, not the form.
        detail.findViewById(R.id.third_button_in_three).performClick();
        InterveneActivity refused = next(detail, InterveneActivity.class);
        assertEquals("卖家拒绝退款申请后，双方才可申请平台介入，请先与对方协商", text(refused, R.id.intervene_fail_text));

        logIn(seller());
        // The seller refuses through the API; the buyer then logs back in and the detail is opened
        // again to show the new state.
        api(a -> a.disagreeRefund("", "goodsOk", refund.no, token()));
        logIn(buyer);
        detail = refundDetail(orderDetail(R.id.bought_in_progress_container));
        detail.findViewById(R.id.third_button_in_three).performClick();
        RefundActivity intervene = next(detail, RefundActivity.class);
        RecyclerView list = intervene.findViewById(R.id.recycler_view);
        // Choice 2 on the intervention form is stored as quality.
        choose(intervene, holder(list, RefundReasonViewHolder.class).itemView.findViewById(R.id.select_refund_cause), 2);
        intervene.findViewById(R.id.title_right_text).performClick();
        // Intervention needs a proof image, so submitting without one is refused.
        assertEquals("请上传凭证图片", ShadowToast.getTextOfLatestToast());
        addProof(intervene, list, photo);

        intervene.findViewById(R.id.title_right_text).performClick();
        waitUntil("intervention asked for", () -> intervene.isFinishing());
        assertEquals("applied", refund.interveneState);
        assertEquals("buyer", refund.interveneBy);
        // Journal entry 2 follows the application at 0 and the refusal at 1.
        assertEquals("quality", refund.journal.get(2).get("reason").getAsString());
        // detail was reassigned, so it is copied to a variable the lambda below can capture.
        RefundDetailActivity shown = detail;
        // While intervention is under way, the second of two buttons is for uploading proof.
        waitUntil("buttons during intervention", () -> "上传凭证".equals(text(shown, R.id.second_button_in_two)));
    }
}
