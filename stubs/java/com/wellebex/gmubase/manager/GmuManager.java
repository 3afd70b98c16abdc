package com.wellebex.gmubase.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.wellebex.JSAPI.IPluginCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the host framework's page router: opens the activity that the manifest registers
 * for a gmu:// address, with the params as an extra.
 */
public class GmuManager {
    public static final String EXTRA_PARAMS = "gmu.params";
    private static final GmuManager sInstance = new GmuManager();

    public static GmuManager getInstance() {
        return sInstance;
    }

    /** The params that openGmu put into an extra or a fragment's arguments; empty when none. */
    public static JSONObject paramsOf(String extra) {
        try {
            return extra == null ? new JSONObject() : new JSONObject(extra);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public void openGmu(Context context, String url, JSONObject params, IPluginCallback callback) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage(context.getPackageName());
        if (params != null) {
            intent.putExtra(EXTRA_PARAMS, params.toString());
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
