package com.evrolio.android.ui.verify.view;

import android.content.Intent;

/**
 * Profile screen presenter: loads the user's data and opens the editor of each field; the
 * editors' results come back through onActivityResult.
 */
public interface UserDataContract {
    void loadUserData();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void changeAvatar();

    void showSexDialog();

    void editSkill();

    void editIndustry();

    void editCity();

    void pickBirthday();

    void editNickname();

    void editEmail();

    void loadFaceFromCache();
}
