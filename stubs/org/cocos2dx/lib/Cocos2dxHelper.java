// Stand-in for the Cocos2d-x engine's helper: the engine's key-value store, kept in shared preferences.
package org.cocos2dx.lib;

import android.content.Context;
import android.content.SharedPreferences;

public class Cocos2dxHelper {
    private static SharedPreferences sPreferences;

    static void init(Context context) {
        sPreferences = context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
    }

    public static String getStringForKey(String key, String defaultValue) {
        return sPreferences == null ? defaultValue : sPreferences.getString(key, defaultValue);
    }
}
