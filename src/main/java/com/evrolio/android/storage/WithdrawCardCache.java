package com.evrolio.android.storage;

import com.google.gson.Gson;
import com.evrolio.android.network.result.WithdrawCard;

/**
 * The user's bound withdraw card, kept in memory and stored as json in the default preferences
 * so that it survives a restart. setWithdrawCard stores the card as it is at that call; changes
 * made later through the returned object stay in memory only until the next setWithdrawCard.
 * clear removes both copies (on logout).
 */
public class WithdrawCardCache {
    private static final String SP_KEY_WITHDRAW_CARD = "withdraw_card";

    private static WithdrawCardCache instance;

    public static WithdrawCardCache getInstance() {
        if (instance == null) {
            instance = new WithdrawCardCache();
        }
        return instance;
    }

    private WithdrawCard withdrawCard;

    private WithdrawCardCache() {
    }

    /**
     * Returns the card in memory, or else the stored one, or null when none was set.
     */
    public WithdrawCard getWithdrawCard() {
        if (withdrawCard == null) {
            String json = PreferencesFactory.createDefaultPreferences().getString(SP_KEY_WITHDRAW_CARD);
            if (json != null && json.length() > 0) {
                withdrawCard = new Gson().fromJson(json, WithdrawCard.class);
            }
        }
        return withdrawCard;
    }

    /**
     * A null card removes the stored one.
     */
    public void setWithdrawCard(WithdrawCard withdrawCard) {
        this.withdrawCard = withdrawCard;
        if (withdrawCard == null) {
            PreferencesFactory.createDefaultPreferences().remove(SP_KEY_WITHDRAW_CARD);
        } else {
            PreferencesFactory.createDefaultPreferences().putString(SP_KEY_WITHDRAW_CARD, new Gson().toJson(withdrawCard));
        }
    }

    public void clear() {
        withdrawCard = null;
        PreferencesFactory.createDefaultPreferences().remove(SP_KEY_WITHDRAW_CARD);
    }
}
