/*
 * Holds an int score and a verify_state string. isVerified returns true only for the exact string
 * "success", and score reads 0 when it was never set.
 */
package com.evrolio.android.network.result;

public class ZhimaxinyongScoreResult {
    private int score;
    private String verify_state;

    public int getScore() {
        return score;
    }

    public String getVerify_state() {
        return verify_state;
    }

    /**
     * 芝麻信用分是否验证成功
     */
    public boolean isVerified(){
        return "success".equals(verify_state);
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setVerify_state(String verify_state) {
        this.verify_state = verify_state;
    }
}
