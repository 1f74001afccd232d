// Stand-in for the outside device-settings library (not served by any registry): it applies no settings.
package extern.device;

import android.app.Activity;
import android.util.Log;

public class Utility {
    private static final Utility sInstance = new Utility();

    public static Utility getInstance() {
        return sInstance;
    }

    public void doSetting(Activity activity) {
        Log.v("Utility", "doSetting " + activity.getLocalClassName());
    }
}
