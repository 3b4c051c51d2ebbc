/*
 * Drives the buyer's side of a refund that the platform has been asked into, through the refund
 * detail screen against the test server. Both tests build the same starting state with intervened,
 * then check the views and the server's refund record. One test edits the amount after the
 * platform suggests one and then withdraws. The other writes a dispute note and uploads a gallery
 * picture as proof, then opens proof pictures from the refund's journal.
 */
package com.evrolio.android.refund;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.evrolio.android.R;
import com.evrolio.android.gallery.MediaFiles;
import com.evrolio.android.ui.activity.EditRefundAmountActivity;
import com.evrolio.android.ui.activity.NewUploadProofActivity;
import com.evrolio.android.ui.activity.ProofImageActivity;
import com.evrolio.android.ui.activity.RefundDetailActivity;
import com.evrolio.android.ui.dialog.ProofImageDialog;
import com.evrolio.android.ui.refund.holder.NoteViewHolder;
import com.evrolio.server.Accounts;
import com.evrolio.server.RefundApi;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** During the platform's intervention: the amount it suggests, dispute proofs and their images. */
public class RefundProofsTest extends RefundTest {

    /** A refund of 300 on the buyer's accepted order, refused by the seller, which the buyer asked the platform about. */
    private static RefundApi.Refund intervened(Accounts.Account buyer) {
        // Each call acts for whoever logIn chose last, through token(). So the refusal must run
        // under the seller and the intervention under the buyer, who stays logged in for the test.
        RefundApi.Refund refund = applied(accepted(buyer), 300);
        logIn(seller());
        api(a -> a.disagreeRefund("", "goodsOk", refund.no, token()));
        logIn(buyer);
        // The intervention gives the reason quality and one proof picture, which has a different
        // key from the one the application sent.
        api(a -> a.applyIntervene("", "[{\"image\":\"shop/verify/1/b.jpg\",\"text\":\"\"}]", "quality", refund.no, token()));
        return refund;
    }

    @Test
    public void theBuyerSetsTheAmountThePlatformSuggests() {
        Accounts.Account buyer = signIn("13800000131");
        RefundApi.Refund refund = intervened(buyer);
        // The platform's suggested amount of 200 is set on the server before the detail screen
        // loads, so the middle of three buttons shows the amount editor.
        server.refunds.suggestAmount(refund.no, 200);
        RefundDetailActivity detail = refundDetail(orderDetail(R.id.bought_in_progress_container));
        assertEquals("修改金额", text(detail, R.id.second_button_in_three));
        detail.findViewById(R.id.second_button_in_three).performClick();
        EditRefundAmountActivity edit = next(detail, EditRefundAmountActivity.class);
        assertEquals("￥300.00", text(edit, R.id.original_refund_amount));
        EditText amount = edit.findViewById(R.id.new_refund_amount);
        amount.setText("900");
        // Typing 900 leaves 800.0 in the field: input above the order's total of 800 is cut back
        // to it and shown as a decimal.
        assertEquals("800.0", amount.getText().toString());
        amount.setText("0");
        edit.findViewById(R.id.title_right_text).performClick();
        // A zero amount is refused with a toast, and the editor stays open.
        assertEquals("退款金额不能为0", ShadowToast.getTextOfLatestToast());

        amount.setText("200");
        edit.findViewById(R.id.title_right_text).performClick();
        // Saving 200 closes the editor, and the server's refund then holds amount 200 and
        // intervene state amountChanged.
        waitUntil("amount changed", () -> edit.isFinishing());
        assertEquals(200, refund.refundAmount, 0.001);
        assertEquals("amountChanged", refund.interveneState);
        // After the change, the same middle button becomes the withdraw action. It is tapped and
        // confirmed in the one-line dialog, and the server marks the refund buyerCancel.
        waitUntil("buttons after the change", () -> text(detail, R.id.second_button_in_three).equals("撤回申请"));
        assertTrue(detail.findViewById(R.id.second_button_in_three).isShown());
        detail.findViewById(R.id.second_button_in_three).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.one_line_submit).performClick();
        waitUntil("withdrawn", () -> "buyerCancel".equals(refund.state));
    }

    @Test
    public void theBuyerUploadsDisputeProofsAndViewsThem() throws Exception {
        // The media store is installed before the 60 by 40 picture is added, so the upload screen
        // can pick it from the gallery.
        MediaFiles.install();
        File photo = MediaFiles.addImage("DCIM/Camera", "receipt.png", 60, 40);
        Accounts.Account buyer = signIn("13800000132");
        RefundApi.Refund refund = intervened(buyer);
        RefundDetailActivity detail = refundDetail(orderDetail(R.id.bought_in_progress_container));
        detail.findViewById(R.id.second_button_in_two).performClick();
        NewUploadProofActivity upload = next(detail, NewUploadProofActivity.class);
        RecyclerView list = upload.findViewById(R.id.recycler_view);
        // Submitting with no note is refused with a toast asking for the dispute proof.
        upload.findViewById(R.id.title_right_text).performClick();
        assertEquals("请填写纠纷举证", ShadowToast.getTextOfLatestToast());
        ((EditText) holder(list, NoteViewHolder.class).itemView.findViewById(R.id.refund_note)).setText("沟通记录见截图");
        addProof(upload, list, photo);

        upload.findViewById(R.id.title_right_text).performClick();
        waitUntil("proofs committed", () -> upload.isFinishing());
        // The server's journal gains a fourth entry, of type commitProof, holding the single
        // uploaded proof.
        assertEquals("commitProof", refund.journal.get(3).get("message_type").getAsString());
        assertEquals(1, refund.journal.get(3).getAsJsonArray("proof_list").size());
        LinearLayout journal = detail.findViewById(R.id.message_container);
        // apply, refusal, intervention, the wait for proofs, then the proofs
        waitUntil("journal with the proofs", () -> journal.getChildCount() > 4
                && journal.getChildAt(4).findViewById(R.id.upload_proof_content) != null);
        assertEquals("举证：沟通记录见截图", text(journal.getChildAt(4), R.id.upload_proof_content));

        // A picture in the proof entry opens the full-screen viewer, given that entry's one proof.
        journal.getChildAt(4).findViewById(R.id.uploaded_image1).performClick();
        ProofImageActivity image = next(detail, ProofImageActivity.class);
        assertEquals(1, image.getIntent().getParcelableArrayListExtra(ProofImageActivity.INTENT_KEY_PROOF_LIST).size());
        // A picture in the first entry, the application, shows a ProofImageDialog instead of
        // opening a new screen.
        journal.getChildAt(0).findViewById(R.id.uploaded_image1).performClick();
        assertEquals(ProofImageDialog.class, ShadowDialog.getLatestDialog().getClass());
    }
}
