/*
 * Handles callbacks from the push SDK: shown notifications, notification clicks and silent
 * messages. Every shown notification posts a NewNotificationEvent on the EventBus, and shop
 * verification tags also update the logged-in user's shop and seller state. A click with no action
 * carries a JSON extra whose "page" key picks the screen to open; screens about the user's own
 * data first go through ensureLoggedIn. A silent message either reports a login on another device,
 * which logs the user out and alerts them in a way that depends on whether the app is in the
 * foreground, or posts a NewNotificationEvent. Activities are started with FLAG_ACTIVITY_NEW_TASK
 * because a receiver or the application is not an activity and has no task of its own.
 */
package com.evrolio.android.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.google.gson.Gson;
import com.evrolio.android.R;
import com.evrolio.android.application.EvroLio;
import com.evrolio.android.event.notification.NewNotificationEvent;
import com.evrolio.android.event.verify.VerifyResultEvent;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.login.AccountManager;
import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;
import com.evrolio.android.network.result.PushMessage;
import com.evrolio.android.network.result.UserShopInfo;
import com.evrolio.android.ui.activity.EditUserInfoActivity;
import com.evrolio.android.ui.activity.HomeActivity;
import com.evrolio.android.ui.activity.LoginByOthersNotifyActivity;
import com.evrolio.android.ui.activity.MyServiceActivity;
import com.evrolio.android.ui.activity.OrderDetailActivity;
import com.evrolio.android.ui.activity.RefundDetailActivity;
import com.evrolio.android.ui.activity.ServiceDetailActivity;
import com.evrolio.android.ui.activity.UserInfoActivity;
import com.evrolio.android.ui.activity.VerifyCenterActivity;
import com.evrolio.android.ui.activity.WebActivity;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class PushMessageReceiver extends MessageReceiver {

    // 未登录时跳转到首页并返回false
    private boolean ensureLoggedIn() {
        boolean isLoggedIn = UserManager.getInstance().isLoggedIn();
        if (isLoggedIn) {
            return true;
        }

        Intent intent = new Intent(EvroLio.application, HomeActivity.class);
        intent.putExtra(HomeActivity.KEY_HOME_FRAGMENT, HomeActivity.TAB_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        EvroLio.application.startActivity(intent);
        return false;
    }

    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        Log.e("MyMessageReceiver", "Receive notification, title: " + title + ", summary: " + summary + ", extraMap: " + extraMap);
        // Posted before the tag is inspected, so listeners hear about every notification,
        // including verification ones.
        EventBus.getDefault().post(new NewNotificationEvent());
        // Only two tag values change state; any other tag, or no tag, leaves the user untouched.
        if (extraMap.get("tag") != null) {
            if ("shop_verify_success".equals(extraMap.get("tag"))) {
                if (UserManager.getInstance().isLoggedIn()) {// 只在用户在登录状态下设置
                    // When the manager reports no shop, an empty UserShopInfo is attached to the
                    // user so that later shop reads find an object; the same guard runs for both
                    // results.
                    if (UserManager.getInstance().getShop() == null) {
                        UserManager.getInstance().getUser().setShop(new UserShopInfo());
                    }
                    // Only success marks the user as a seller; failure still posts a
                    // VerifyResultEvent, with false, so screens can react to either result.
                    UserManager.getInstance().setSeller(true);
                    EventBus.getDefault().post(new VerifyResultEvent(true));
                }
            } else if ("shop_verify_failed".equals(extraMap.get("tag"))) {
                if (UserManager.getInstance().isLoggedIn()) {//只在用户在登录的状态下设置
                    if (UserManager.getInstance().getShop() == null) {
                        UserManager.getInstance().getUser().setShop(new UserShopInfo());
                    }
                    EventBus.getDefault().post(new VerifyResultEvent(false));
                }
            }
        }
    }

    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        Log.e("MyMessageReceiver", "onNotificationOpened, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap);
    }

    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        Log.e("MyMessageReceiver", "onNotificationClickedWithNoAction, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap);
        // The extra arrives as a JSON string, so it is parsed into a map here; Gson returns null
        // for a null string, which ends the method without opening anything.
        Map<String, String> map = new Gson().fromJson(extraMap, Map.class);
        if (map == null) {
            return;
        }
        String page = map.get("page");
        // Each branch matches one "page" value and anything unrecognised is ignored; "service",
        // "open_url", "user_center" and "shop_details" open without the login check, while the
        // rest need a logged-in user.
        if ("service".equals(page)) {
            // The id arrives as text in the JSON and is converted to an int before it is passed to
            // the detail screen.
            String serviceStr = map.get("service_id");
            int serviceId = Integer.valueOf(serviceStr);
            Intent intent = new Intent(context, ServiceDetailActivity.class);
            intent.putExtra("service_id", serviceId);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if ("order_details".equals(page)) {
            if (ensureLoggedIn()) {
                // The order number is read from "order_no" but handed over under the key
                // "order_id", as a long.
                String orderNoStr = map.get("order_no");
                long orderNo = Long.valueOf(orderNoStr);
                Intent intent = new Intent(context, OrderDetailActivity.class);
                intent.putExtra("order_id", orderNo);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else if ("refund_details".equals(page)) {
            if (ensureLoggedIn()) {
                String refundNoStr = map.get("refund_no");
                long refundNo = Long.valueOf(refundNoStr);
                Intent intent = new Intent(context, RefundDetailActivity.class);
                intent.putExtra("refund_no", refundNo);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }


        } else if ("my_verify".equals(page)) {
            if (ensureLoggedIn()) {
                Intent intent = new Intent(context, VerifyCenterActivity.class);

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else if ("my_service_list".equals(page)) {
            if (ensureLoggedIn()) {
                // The "state" value is passed on as the raw string, so a missing key gives a null
                // extra.
                String status = map.get("state");
                Intent intent = new Intent(context, MyServiceActivity.class);
                intent.putExtra("state", status);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else if ("open_url".equals(page)) {
            String url = map.get("url");
            // The URL is forwarded without any checks and opened in a new task.
            WebActivity.startNewTask(EvroLio.application, url);
        } else if ("user_center".equals(page)) {
            Intent intent = new Intent(EvroLio.application, HomeActivity.class);
            // This picks a different home tab than the TAB_HOME used by ensureLoggedIn.
            intent.putExtra(HomeActivity.KEY_HOME_FRAGMENT, HomeActivity.TAB_USER_CENTER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            EvroLio.application.startActivity(intent);
        } else if ("my_shop".equals(page)) {
            if (ensureLoggedIn()) {
                EditUserInfoActivity.startNewTask(EvroLio.application);
            }
        } else if ("shop_details".equals(page)) {
            String shopIdStr = map.get("shop_id");
            // The shop id is converted from text to an int before it is passed to the profile
            // screen.
            UserInfoActivity.startNewTask(EvroLio.application, Integer.valueOf(shopIdStr));
        } else if ("my_service".equals(page)) {
            if (ensureLoggedIn()) {
                // Unlike "my_service_list", no "state" extra is added, so the screen opens with
                // its default state.
                Intent intent = new Intent(context, MyServiceActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                EvroLio.application.startActivity(intent);
            }
        }
    }

    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        Log.e("MyMessageReceiver", "onNotificationReceivedInApp, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap+", openType:"+openType+", openActivity:"+openActivity+", openUrl:"+openUrl);
    }

    @Override
    public void onMessage(Context context, CPushMessage message) {
        // 消息内容带有用户token，不写入日志
        Log.e("MyMessageReceiver", "onMessage, messageId: " + message.getMessageId() + ", title: " + message.getTitle() + ",tractInfo:"+message.getTraceInfo());
        // The silent message body is JSON that maps onto PushMessage; its paras carry the tag and,
        // for device logins, the token that was replaced.
        PushMessage pushMessage = new Gson().fromJson(message.getContent(), PushMessage.class);
        if ("other_user_device_login".equals(pushMessage.getParas().getTag())) {
            // The alert applies only when someone is logged in and their current token is exactly
            // the replaced one; a notice about an older or different session is ignored.
            if (!UserManager.getInstance().isLoggedIn() || !UserManager.getInstance().getUserToken().equals(pushMessage.getParas().getExpired_token())) {
                return;
            }
            //弹一个Dialog吧,需要判断是否在前台注意了
            boolean appInForeground = StringUtils2.isAppInForeground(EvroLio.application);
            if (appInForeground) {
                // The local logout runs first in both branches, so the user is logged out before
                // any alert appears.
                AccountManager.getInstance().logout(false);
                Logger.debug(LoginByOthersNotifyActivity.class.getSimpleName(), "onMessage");
                // In the foreground the message body is shown straight away in the notify activity
                // as a logout-by-other-device dialog.
                LoginByOthersNotifyActivity.start(pushMessage.getBody(), LoginByOthersNotifyActivity.TYPE_LOGOUT_BY_OTHER_DEVICE);
            } else {
                //收到通知弹一个系统通知
                AccountManager.getInstance().logout(false);
                Notification.Builder builder = new Notification.Builder(EvroLio.application);
                builder.setContentTitle(message.getTitle());
                builder.setContentText(pushMessage.getBody());
                builder.setSmallIcon(R.drawable.app_logo_real);
                builder.setAutoCancel(true);
                // The extras carry the body text and a dialog type for the activity opened from
                // the notification; FLAG_ACTIVITY_NO_HISTORY keeps it out of the back stack once
                // the user leaves it.
                Intent intent = new Intent(EvroLio.application, LoginByOthersNotifyActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.putExtra("tips_text", pushMessage.getBody());
                intent.putExtra("dialog_type", 1);
                // The request code and the notification id are both 0x1111, and
                // FLAG_UPDATE_CURRENT is set, so a repeat message replaces the earlier
                // notification and the extras in its pending intent instead of adding a second
                // one.
                builder.setContentIntent(PendingIntent.getActivity(EvroLio.application, 0x1111, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                Notification notification = builder.build();
                NotificationManager notificationManager = (NotificationManager) EvroLio.application.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(0x1111, notification);
                // AccountManager keeps the flag, the notification and the body so the logout can
                // still be handled later if the user opens the app without tapping the
                // notification.
                AccountManager.getInstance().setLogoutByOtherDevice(true);
                AccountManager.getInstance().setNotification(notification);
                AccountManager.getInstance().setPushTarget(pushMessage.getBody());

            }
        } else {
            // Any other silent message only signals that something new has arrived.
            EventBus.getDefault().post(new NewNotificationEvent());
        }
    }

    @Override
    protected void onNotificationRemoved(Context context, String title) {
        Log.e("MyMessageReceiver", "onNotificationRemoved");
    }
}
