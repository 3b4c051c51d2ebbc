/*
 * Base contract for ability verification screens: take an Intent, bind AbilityVerifyInfo,
 * validate, open a picker, submit, and handle success or failure.
 */
package com.evrolio.android.verify.view.ability;

import android.content.Intent;

import com.evrolio.android.network.result.AbilityVerifyInfo;

public interface AbilityVerifyView {


    void parseIntent(Intent intent);


    void bindInfo(AbilityVerifyInfo info);

    void submit();

    boolean isValid();

    void openPicker();


    void onSubmitSuccess();

    void onSubmitFail();
}
