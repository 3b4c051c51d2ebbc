// Stand-in for the Alibaba cloud push SDK (com.alibaba.sdk.android.push, not served by any registry):
// the base of the app's push receiver. No push server sends anything; a broadcast to the receiver
// (or a direct call of its callbacks) hands it a push. onReceive reads these intent extras:
//   "type": "message" -> onMessage, with "messageId", "title", "content", "traceInfo";
//           "notification" -> onNotification, with "title", "summary" and "extraMap" (a JSON
//           object of strings);
//           "notificationOpened" / "notificationClickedWithNoAction" -> with "title", "summary",
//           "extraMap" (the JSON text as is);
//           "notificationRemoved" -> onNotificationRemoved, with "messageId".
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class MessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra("type");
        String title = intent.getStringExtra("title");
        String summary = intent.getStringExtra("summary");
        String extraMap = intent.getStringExtra("extraMap");
        if ("message".equals(type)) {
            onMessage(context, new CPushMessage(intent.getStringExtra("messageId"), title,
                    intent.getStringExtra("content"), intent.getStringExtra("traceInfo")));
        } else if ("notification".equals(type)) {
            onNotification(context, title, summary, toMap(extraMap));
        } else if ("notificationOpened".equals(type)) {
            onNotificationOpened(context, title, summary, extraMap);
        } else if ("notificationClickedWithNoAction".equals(type)) {
            onNotificationClickedWithNoAction(context, title, summary, extraMap);
        } else if ("notificationRemoved".equals(type)) {
            onNotificationRemoved(context, intent.getStringExtra("messageId"));
        } else {
            Log.w("MessageReceiver", "unknown push type: " + type);
        }
    }

    private static Map<String, String> toMap(String json) {
        Map<String, String> map = new HashMap<>();
        if (json == null || json.isEmpty()) {
            return map;
        }
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.optString(key));
            }
        } catch (JSONException e) {
            Log.w("MessageReceiver", "extraMap is not a JSON object: " + json);
        }
        return map;
    }

    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
    }

    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
    }

    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
    }

    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
    }

    protected void onMessage(Context context, CPushMessage message) {
    }

    protected void onNotificationRemoved(Context context, String messageId) {
    }
}
