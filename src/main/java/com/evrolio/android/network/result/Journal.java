/*
 * Represents one entry in a refund-related log: who sent it (message_from), what kind it is
 * (message_type), free text, a reason code, proof items, a JournalData payload and an int
 * record_time. The string constants list the known values for message_from and message_type, but
 * the setters accept any string. getRefundReasonDescrip is the only method with logic; it passes
 * reason to a static lookup in Refund.
 */
package com.evrolio.android.network.result;

import java.util.List;

public class Journal {
    private String message;
    private JournalData data;
    private String message_type;
    private String reason;
    private String message_from;
    /**
     * Stays null when never set. The getter returns the stored list itself, so callers should
     * treat null and empty as separate cases.
     */
    private List<Proof> proof_list;
    private int record_time;

    public static final String JOURNAL_MESSAGE_FROM_BUYER = "buyer";
    public static final String JOURNAL_MESSAGE_FROM_SELLER = "seller";
    public static final String JOURNAL_MESSAGE_FROM_KEFU = "kefu";
    public static final String JOURNAL_MESSAGE_FROM_SYSTEM = "system";


    /**
     * These are the known message_type values. A stored message_type must equal the string on the
     * right, not the constant's name. For example, JOURNAL_MESSAGE_TYPE_CHANGE_AMOUNT_SUCCESS
     * holds "changeAmount".
     */
    public static final String JOURNAL_MESSAGE_TYPE_MESSAGE = "message";
    public static final String JOURNAL_MESSAGE_TYPE_APPLY_REFUND = "applyRefund";
    public static final String JOURNAL_MESSAGE_TYPE_APPLY_INTERVENE = "applyIntervene";
    public static final String JOURNAL_MESSAGE_TYPE_NEED_CHANGE_AMOUNT = "needChangeAmount";
    public static final String JOURNAL_MESSAGE_TYPE_CHANGE_AMOUNT_SUCCESS = "changeAmount";
    public static final String JOURNAL_MESSAGE_TYPE_EDIT_REFUND = "editRefund";
    public static final String JOURNAL_MESSAGE_TYPE_SELLER_AGREE = "sellerAgree";

    public static final String JOURNAL_MESSAGE_TYPE_COMMIT_PROOF = "commitProof";
    public static final String JOURNAL_MESSAGE_TYPE_DISAGREE_REFUND = "disagreeRefund";
    public static final String JOURNAL_MESSAGE_TYPE_KEFU_AGREE_REFUND = "kefuAgreeRefund";
    public static final String JOURNAL_MESSAGE_TYPE_AUTO_AGREE_REFUND = "autoAgreeRefund";
    public static final String JOURNAL_MESSAGE_TYPE_KEFU_CLOSE_REFUND = "kefuCloseRefund";
    public static final String JOURNAL_MESSAGE_TYPE_AUTO_CLOSE_REFUND = "autoCloseRefund";
    public static final String JOURNAL_MESSAGE_TYPE_AGREE_REFUND = "agreeRefund";
    public static final String JOURNAL_MESSAGE_TYPE_CANCEL_REFUND = "cancelRefund";
    public static final String JOURNAL_MESSAGE_TYPE_REFUNDED = "refunded";
    public static final String JOURNAL_MESSAGE_TYPE_AUTO_CANCEL_REFUND = "autoCancelRefund";


    public String getMessage() {
        return message;
    }

    public JournalData getData() {
        return data;
    }

    public String getMessage_type() {
        return message_type;
    }

    public String getReason() {
        return reason;
    }

    public String getMessage_from() {
        return message_from;
    }

    public List<Proof> getProof_list() {
        return proof_list;
    }

    public int getRecord_time() {
        return record_time;
    }

    /**
     * Builds the text on every call from reason through Refund.getRefundCauseDescrip. Nothing is
     * cached, so after setReason the next call reflects the new reason.
     */
    public String getRefundReasonDescrip() {
        return Refund.getRefundCauseDescrip(reason);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(JournalData data) {
        this.data = data;
    }

    public void setMessage_type(String message_type) {
        this.message_type = message_type;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setMessage_from(String message_from) {
        this.message_from = message_from;
    }

    public void setProof_list(List<Proof> proof_list) {
        this.proof_list = proof_list;
    }

    public void setRecord_time(int record_time) {
        this.record_time = record_time;
    }
}
