package com.wellebex.JSAPI;

import org.json.JSONObject;

/**
 * Stand-in for the host framework: the channel through which a plug-in answers the page that
 * called it.
 */
public interface IPluginCallback {
    void sendSuccessInfoJavascript(JSONObject result);

    void sendFailInfoJavascript(JSONObject result, String code, String message);
}
