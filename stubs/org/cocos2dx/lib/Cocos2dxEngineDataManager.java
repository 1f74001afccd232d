// Stand-in for the Cocos2d-x engine's data manager: there is no engine data to manage here.
package org.cocos2dx.lib;

public class Cocos2dxEngineDataManager {
    public static void disable() {
    }
}
