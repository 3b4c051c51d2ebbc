/*
 * Loads the current user's shop details into a held MyShop, and lets later calls write an intro
 * URL and gallery images into that object. The setters and getShop depend on showZhimaLoading
 * having finished, because shop stays null until its response arrives.
 */
package com.evrolio.android.profile.presenter;

import com.evrolio.android.ui.verify.view.ZhimaView;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.mvp.user.ShopView;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.MyShop;
import com.evrolio.android.network.result.VerifyImage;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;

import java.util.ArrayList;

public class MyShopPresenter implements ZhimaView {
    private ShopView view;
    private MyShop shop;
    public MyShopPresenter(ShopView v){
        this.view = v;
    }
    @Override
    public void showZhimaLoading() {
        view.showPageLoading();
        HttpManager.getInstance().getApiManagerProxy().getMyShopDetails(UserManager.getInstance().getUserToken()).subscribe(new LifecycleSubscriber(view.getBaseActivity()) {
            public void handleResult(BaseResult<MyShop> baseResult) {
                super.onNext(baseResult);
                // There is no isType() check here: whatever data the response carries becomes the
                // shop and is bound to the view.
                shop = baseResult.getData();
                view.bindData(shop);
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                view.showPageFail();
            }

            @Override
            public void onNext(Object o) {
                handleResult((BaseResult) o);
            }
        });
    }

    @Override
    public void showZhimaUrl(String url) {
        // This changes only the held object; nothing here sends the new intro to the server.
        shop.getDetails().setIntro(url);
    }

    @Override
    public void showVerifyImages(ArrayList<VerifyImage> images) {
        shop.getDetails().setGallery(images);
    }

    @Override
    public MyShop getShop() {
        return shop;
    }
}
