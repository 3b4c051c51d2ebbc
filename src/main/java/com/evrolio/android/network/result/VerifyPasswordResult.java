package com.evrolio.android.network.result;

/**
 * Answer of the password check: correct is true when the password matched.
 */
public class VerifyPasswordResult {
    private boolean correct;

    public boolean isCorrect() {
        return correct;
    }

    public void setCorrect(boolean correct) {
        this.correct = correct;
    }
}
