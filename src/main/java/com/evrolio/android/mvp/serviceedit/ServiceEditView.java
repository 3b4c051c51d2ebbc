/*
 * Contract for a service editing screen whose bind methods each refresh one section, usually
 * without arguments.
 */
package com.evrolio.android.mvp.serviceedit;

import com.evrolio.android.mvp.base.ActivityProvider;

public interface ServiceEditView extends ActivityProvider {

	/**
	 * 绑定文本枚举数据
	 */
	void bindTextDetail();

	/**
	 * 绑定图片枚举数据
	 */
	void bindImageDetail(int selection);

	/**
	 * 绑定荣耀服务图集
	 */
	void bindHonorImages();

	/**
	 * 服务图集
	 */
	void bindImages();

	/**
	 * 服务描述
	 */
	void bindIntro();

	/**
	 * Takes no arguments, like most bind methods here.
	 */
	void bindChannel();

	/**
	 * 服务标题
	 */
	void bindTitle();

	/**
	 * 服务封面
	 */
	void bindSaveCover(String uploadPicPath, String presentPath);

	/**
	 * 服务行业
	 */
	void bindIndustry();

	/**
	 * 服务价格
	 */
	void bindPrice();

	/**
	 * 服务视频
	 */
	void bindSaveVideo();

	/**
	 * Has no arguments, so the implementation supplies the image to upload.
	 */
	void uploadAvatar();
}
