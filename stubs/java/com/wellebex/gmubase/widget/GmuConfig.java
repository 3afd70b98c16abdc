package com.wellebex.gmubase.widget;

import android.content.Context;
import android.graphics.Color;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * Stand-in for the host framework: a page's style and config, read from assets/gmu/&lt;name&gt;.gmu.
 */
public class GmuConfig {
    private final JSONObject mStyle;
    private final JSONObject mConfig;

    private GmuConfig(JSONObject json) {
        JSONObject style = json.optJSONObject("style");
        JSONObject config = json.optJSONObject("config");
        mStyle = style != null ? style : new JSONObject();
        mConfig = config != null ? config : new JSONObject();
    }

    /** Null when the page has no .gmu file or it does not parse. */
    public static GmuConfig load(Context context, String name) {
        try {
            InputStream in = context.getAssets().open("gmu/" + name + ".gmu");
            byte[] bytes = new byte[in.available()];
            in.read(bytes);
            in.close();
            return new GmuConfig(new JSONObject(new String(bytes, "UTF-8")));
        } catch (Exception e) {
            return null;
        }
    }

    /** The style's colour, or Integer.MIN_VALUE when it is absent or not a colour. */
    public int getStyleColor(String key) {
        try {
            return Color.parseColor(mStyle.getString(key));
        } catch (Exception e) {
            return Integer.MIN_VALUE;
        }
    }

    public JSONObject getStyle() {
        return mStyle;
    }

    public JSONObject getConfig() {
        return mConfig;
    }
}
