/*
 * Converts a client's state to and from a JSON object with integer net_state and online_state
 * fields.
 */
package com.evrolio.android.nim.online;

import com.evrolio.android.util.StringUtils2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线状态的编码/解码
 */
public class OnlineStateParser {
    /**
     * Returns null when the string is empty per StringUtils2.isEmpty, is not valid JSON, or lacks
     * either integer field; the caller in OnlineStateManager then falls back to an Online state
     * with unknown network.
     */
    public static ClientOnlineInfo parseClientState(String json, int clientType) {
        ClientOnlineInfo state = null;
        if (!StringUtils2.isEmpty(json)) {
            try {
                JSONObject jo = new JSONObject(json);
                int netState = jo.getInt("net_state");
                int onlineState = jo.getInt("online_state");
                state = new ClientOnlineInfo(clientType, netState, onlineState);
            } catch (JSONException e) {
                e.printStackTrace();
                state = null;
            }
        }
        return state;
    }

    /**
     * Writes the same two fields parseClientState reads; for example, net state 1 and online state
     * 0 give an object holding exactly those two values.
     */
    public static String buildStateJson(int netState, int onlineState) {
        JSONObject state = new JSONObject();
        try {
            state.put("net_state", netState);
            state.put("online_state", onlineState);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return state.toString();
    }
}
