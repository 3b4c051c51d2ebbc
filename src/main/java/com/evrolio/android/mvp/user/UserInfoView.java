/*
 * Contract for editing user information, where each update method refreshes one field. It does not
 * extend the base view interfaces, so it declares its own activity, loading and toast methods.
 */
package com.evrolio.android.mvp.user;

import com.evrolio.android.network.result.User;
import com.evrolio.android.ui.activity.BaseActivity;

/**
 * 用户信息修改View
 */
public interface UserInfoView {
	void bindData(User result);

	/**
	 * Failure state for the initial fetch, paired with showGetDataLoading.
	 */
	void showGetDataFail();

	BaseActivity getBaseActivity();

	/**
	 * Takes text, unlike ToastView, which takes a resource id.
	 */
	void showToast(String data);

	void showLoading();

	void dismissLoading();

	void updateUserAgeGroup(String data);

	void updateUserSkill(String data);

	void updateUserIndustry(String data);

	void updateUserCity(String result);

	void updateUserNickname(String nickName);

	void updateUserEmail(String data);

	/**
	 * Sex is passed as an int code.
	 */
	void updateUserSex(int sex);

	void showGetDataLoading();
}
