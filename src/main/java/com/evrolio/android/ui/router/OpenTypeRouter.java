/*
 * Turns a server-supplied open_type, open_uri and open_paras into navigation from a banner image,
 * a home ad or a home module item. Each of the three static methods follows the same branch order.
 * "web" opens WebActivity with open_uri, and "app" treats open_uri as a screen name and starts the
 * matching activity with ids from open_paras. "none" and any other type do nothing. openHomeAd and
 * openHomeModuleItem accept two app targets that openBannerImage does not, so a route change has
 * to be made in each method that should carry it.
 */
package com.evrolio.android.ui.router;

import android.content.Context;
import android.content.Intent;

import com.evrolio.android.network.result.BannerImage;
import com.evrolio.android.network.result.HomeAd;
import com.evrolio.android.network.result.HomeModuleItem;
import com.evrolio.android.ui.activity.AllSolutionsActivity;
import com.evrolio.android.ui.activity.ChooseMultipleImagesActivity;
import com.evrolio.android.ui.activity.IndustryActivity;
import com.evrolio.android.ui.activity.RecommendServiceActivity;
import com.evrolio.android.ui.activity.ServiceDetailActivity;
import com.evrolio.android.ui.activity.UserInfoActivity;
import com.evrolio.android.ui.activity.VerifyCenterActivity;
import com.evrolio.android.ui.activity.WebActivity;

public class OpenTypeRouter {

    public static void openBannerImage(Context context, BannerImage bannerImage) {
        // Each comparison calls equals on the literal, so a null open_type or open_uri matches no
        // branch and the call does nothing.
        if ("web".equals(bannerImage.getOpen_type())) {
            WebActivity.start(context, bannerImage.getOpen_uri());
        } else if ("app".equals(bannerImage.getOpen_type())) {
            // category_list builds the Intent directly, passing industry_id and title from
            // open_paras as extras; the other targets go through each activity's static start.
            if ("category_list".equals(bannerImage.getOpen_uri())) {
                Intent intent = new Intent(context, IndustryActivity.class);
                intent.putExtra("industry_id", bannerImage.getOpen_paras().getIndustry_id());
                intent.putExtra("title", bannerImage.getOpen_paras().getTitle());
                context.startActivity(intent);
            } else if ("service_details".equals(bannerImage.getOpen_uri())) {
                // The targets that read ids take them straight from open_paras, so a banner that
                // uses them must carry open_paras.
                ServiceDetailActivity.start(context, bannerImage.getOpen_paras().getService_id(), false);
            } else if ("personal_detail".equals(bannerImage.getOpen_uri())) {
                UserInfoActivity.start(context, bannerImage.getOpen_paras().getShop_id());
            } else if ("service_issue".equals(bannerImage.getOpen_uri())) {
                ChooseMultipleImagesActivity.start(context);
            } else if ("certify".equals(bannerImage.getOpen_uri())) {
                // certify is the last app target here; an unmatched open_uri, like the "none"
                // type, ends the call without navigating.
                VerifyCenterActivity.start(context);
            }
        } else if ("none".equals(bannerImage.getOpen_type())) {

        }
    }


    /**
     * Same routing as openBannerImage, plus the solution_index and recommend_service app targets.
     */
    public static void openHomeAd(Context context, HomeAd homeAd) {
        if ("web".equals(homeAd.getOpen_type())) {
            WebActivity.start(context, homeAd.getOpen_uri());
        } else if ("app".equals(homeAd.getOpen_type())) {
            if ("category_list".equals(homeAd.getOpen_uri())) {
                Intent intent = new Intent(context, IndustryActivity.class);
                intent.putExtra("industry_id", homeAd.getOpen_paras().getIndustry_id());
                intent.putExtra("title", homeAd.getOpen_paras().getTitle());
                context.startActivity(intent);
            } else if ("service_details".equals(homeAd.getOpen_uri())) {
                ServiceDetailActivity.start(context, homeAd.getOpen_paras().getService_id(), false);
            } else if ("personal_detail".equals(homeAd.getOpen_uri())) {
                UserInfoActivity.start(context, homeAd.getOpen_paras().getShop_id());
            } else if ("service_issue".equals(homeAd.getOpen_uri())) {
                ChooseMultipleImagesActivity.start(context);
            } else if ("certify".equals(homeAd.getOpen_uri())) {
                VerifyCenterActivity.start(context);
            } else if ("solution_index".equals(homeAd.getOpen_uri())) {
                AllSolutionsActivity.start(context);
            } else if ("recommend_service".equals(homeAd.getOpen_uri())) {
                RecommendServiceActivity.start(context);
            }
        } else if ("none".equals(homeAd.getOpen_type())) {

        }
    }


    /**
     * Identical branch table to openHomeAd, applied to a home module item.
     */
    public static void openHomeModuleItem(Context context, HomeModuleItem homeModuleItem) {
        if ("web".equals(homeModuleItem.getOpen_type())) {
            // Passes open_uri unchanged to WebActivity.start.
            WebActivity.start(context, homeModuleItem.getOpen_uri());
        } else if ("app".equals(homeModuleItem.getOpen_type())) {
            if ("category_list".equals(homeModuleItem.getOpen_uri())) {
                Intent intent = new Intent(context, IndustryActivity.class);
                intent.putExtra("industry_id", homeModuleItem.getOpen_paras().getIndustry_id());
                intent.putExtra("title", homeModuleItem.getOpen_paras().getTitle());
                context.startActivity(intent);
            } else if ("service_details".equals(homeModuleItem.getOpen_uri())) {
                ServiceDetailActivity.start(context, homeModuleItem.getOpen_paras().getService_id(), false);
            } else if ("personal_detail".equals(homeModuleItem.getOpen_uri())) {
                UserInfoActivity.start(context, homeModuleItem.getOpen_paras().getShop_id());
            } else if ("service_issue".equals(homeModuleItem.getOpen_uri())) {
                ChooseMultipleImagesActivity.start(context);
            } else if ("certify".equals(homeModuleItem.getOpen_uri())) {
                VerifyCenterActivity.start(context);
            } else if ("solution_index".equals(homeModuleItem.getOpen_uri())) {
                AllSolutionsActivity.start(context);
            } else if ("recommend_service".equals(homeModuleItem.getOpen_uri())) {
                RecommendServiceActivity.start(context);
            }
        } else if ("none".equals(homeModuleItem.getOpen_type())) {

        }
    }
}
