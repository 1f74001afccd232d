// Stand-in for the Lua side of the Cocos2d-x engine: it logs each callback that reaches Lua.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.i("Lua", luaFunctionId + " " + value);
        return 0;
    }
}
