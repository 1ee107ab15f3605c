/*
 * Registers the given pid as the AppsFlyer customer user id, but only when gold._staticInstance is
 * set; otherwise the call does nothing.
 */
package com.prilefen.board_game.engine;

import com.appsflyer.AppsFlyerLib;

import org.json.JSONException;
import org.json.JSONObject;

public class DebuggingInterface {

    public static void setUserData(String pid, String snid, String snuid) {
        if (gold._staticInstance != null) {
            try {
                JSONObject metadata = new JSONObject();
                metadata.put("snid", snid);
                metadata.put("snuid", snuid);
                AppsFlyerLib.getInstance().setCustomerUserId(pid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
