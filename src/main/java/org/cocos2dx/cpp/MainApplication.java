/*
 * Application subclass that adds nothing; startup runs only the base setup.
 */
package org.cocos2dx.cpp;

import android.app.Application;

public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
