/*
 * Hosts the cocos2d-x game view on Android and links the native and Lua game code to platform
 * features: device identity, event reporting, WeChat login and payment, dialogs and local
 * notifications. onCreate sets up the WeChat API, records any notification that launched the app,
 * builds the cached device identifier JSON, reads the SwitchID meta-data and sends a
 * landscape-ordered screen size to native code. Lua requests enter through functionCallFromLua,
 * are dispatched on the UI thread, and their results return through luaCallback on the GL thread.
 * Local notifications are collected in the static notificationJson and notificationIndex, handed
 * to a service in onStop, and that service is stopped again in onResume. Static helpers reach the
 * activity through mActivity, so they depend on onCreate having run.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fensaria.fish.FishReceiver;
import com.fensaria.fish.NotificationService;
import com.fensaria.normalplugin.AppActivity2;
import com.fensaria.normalplugin.IQuitCallback;
import com.fensaria.normalplugin.NormalPlugIn;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import extern.device.Utility;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEngineDataManager;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Implements the plugin activity interface so plugin code can open this activity's quit dialog
 * through CocosIQuitGame and receive the user's choice.
 */
public class AppActivity extends Cocos2dxActivity implements AppActivity2 {
    
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 99;
    /**
     * Applied separately as the connect timeout and the read timeout of each event report request,
     * in milliseconds, so each of those two phases can wait up to five seconds.
     */
    private static final int CUSTOM_EVENT_CONN_TIMEOUT = 5000;
    
    static final int RC_REQUEST = 10001;
    static final String SKU_GAS = "";
    static final String SKU_INFINITE_GAS_MONTHLY = "infinite_gas_monthly";
    static final String SKU_INFINITE_GAS_YEARLY = "infinite_gas_yearly";
    static final String SKU_PREMIUM = "premium";
    static final String SKU_TEST = "android.test.purchased";
    private static String purchaseItemID;

    /**
     * Passed to both WXAPIFactory.createWXAPI and registerApp in onCreate; every WeChat call made
     * through wxapi depends on that registration.
     */
    private static final String wxAPP_ID = "";
    private static final String TAG = "mylog";
    /**
     * Key of a stored engine string; hasUserPrivacyPolicy treats only the exact value "true" as
     * agreement, and a missing key defaults to "false".
     */
    private static final String PRIVACY_TAG_KEY = "IS_AGREE_PRIVACY_POLICY";
    /**
     * Assigned in onCreateView during super.onCreate; hideSystemUI dereferences it, so focus
     * changes must not arrive before the view exists.
     */
    private Cocos2dxGLSurfaceView glSurfaceView;
    /**
     * Set once by InitThirdPartyCustomEventLibs; later calls see it and return without doing
     * anything.
     */
    private boolean mThirdPartyCustomerEventSdkInited = false;
    /**
     * Cache for getProcessEnvironment; it stays null or empty until the asset file has been read
     * and parsed successfully.
     */
    private String mEnvironment = null;
    /**
     * Read each time a report thread builds its URL, so an event uses the account id current when
     * its thread runs, and 0 until setUserAccountId is called.
     */
    private int mAccountId = 0;
    /**
     * Holds the exception message from the last failed getDeviceUUID attempt; it stays empty when
     * the identifier was built without error.
     */
    private String mUUIDErrorMsg = "";

    /**
     * Set in onCreate after the launch-notification check; every static bridge method dereferences
     * it, so a call before onCreate throws NullPointerException.
     */
    private static AppActivity mActivity;

    /**
     * Created in onCreate and shared by the static WechatInstalled and wechatPay helpers.
     */
    public static IWXAPI wxapi;

    /**
     * Returns the activity that most recently ran onCreate, or null if none has.
     */
    public static synchronized  AppActivity getInstance() {return mActivity;}

    /**
     * Lua function handles stored by functionCallFromLua so that later code can answer a request;
     * a value of 0 makes luaCallback skip the call.
     */
    public static int payCallback;
    public static int orderUnconsumeCallback;
    public static int wxLoginCallback;
    public static int iapCallback;
    public static int tipsCallback;
    
    public static void CallFromCpp(int categoryID, String value1, String value2){
        
        getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // run on ui thread
            }
        });
        
    }

    /**
     * Parses the JSON cached by getDeviceUUID, which onCreate fills; for a cache such as
     * {"newDevice":true,"uuid":"..."} this returns true.
     */
    public static boolean GetIsNewDeviceFromCpp(){
        JsonObject json =  new JsonParser().parse(getInstance().DeviceUUIDCache).getAsJsonObject();
        return json != null && json.get("newDevice").getAsBoolean();
    }

    /**
     * Returns the uuid field of the cached JSON, which is "0" when getDeviceUUID failed.
     */
    public static String getDeviceUUIDFromCpp() {
        JsonObject json =  new JsonParser().parse(getInstance().DeviceUUIDCache).getAsJsonObject();
        return json.get("uuid").getAsString();
    }


    /**
     * Scans every installed package linearly for an exact name match; a null or empty name returns
     * false without querying the package manager.
     */
    public static boolean isApplicationAvailable(String packageName) {
        Log.d(TAG, "isApplicationAvailable");

        if (packageName == null || packageName.isEmpty())
            return false;

        PackageManager packageManager = AppActivity.getInstance().getPackageManager();
        List<PackageInfo> pkgAppsList = packageManager.getInstalledPackages(0);
        if(pkgAppsList != null) {
            for (int i = 0; i < pkgAppsList.size(); i++) {
                PackageInfo packageInfo = pkgAppsList.get(i);
                if (packageName.equals(packageInfo.packageName)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Reads the bundled WebEnvironment.xml asset and returns the text of its first type element,
     * such as "production"; a null or empty cache makes it read the file again.
     */
    public String getProcessEnvironment()
    {
        // cached after the first successful read
        if (mEnvironment != null && !mEnvironment.isEmpty())
            return mEnvironment;

        BufferedReader reader = null;
        try {
            {
                // The asset is read into one string with line breaks dropped, which is harmless
                // for XML parsing because the breaks are whitespace between tags.
                reader = new BufferedReader(
                        new InputStreamReader(getAssets().open("LucyLua/WebEnvironment.xml")));

                // do reading, usually loop until end of file reading
                StringBuilder sb = new StringBuilder();
                String mLine = reader.readLine();
                while (mLine != null) {
                    sb.append(mLine); // process line
                    mLine = reader.readLine();
                }

                DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                Document dom = documentBuilder.parse(new InputSource(new StringReader(sb.toString())));
                // If no type element exists, item(0) returns null and the call throws; the catch
                // below then leaves mEnvironment unchanged, so the method returns null.
                mEnvironment = dom.getElementsByTagName("type").item(0).getTextContent();
                Log.v(TAG, "getProcessEnvironment: ENV=" + mEnvironment);
            }
        } catch (Exception ex) {
            Log.d(TAG, "getProcessEnvironment: exception. DATA=" + ex.getMessage());
            ex.printStackTrace();
        } finally {
            // Closing happens in finally so the asset stream is released whether parsing succeeded
            // or threw.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ex2) {
                    Log.d(TAG, "getProcessEnvironment: close exception. DATA=" + ex2.getMessage());
                    ex2.printStackTrace();
                }
            }
        }

        return mEnvironment;
    }

    /**
     * Returns the whole file as one string with line breaks removed; any failure, including a
     * missing file, yields an empty string, which callers treat as "not found".
     */
    public String readAllFromFile(File path){
        String result = "";
        try {
            FileInputStream in = new FileInputStream(path);

            DataInputStream ins = new DataInputStream(in);
            BufferedReader bir = new BufferedReader(new InputStreamReader(ins));

            StringBuilder sb = new StringBuilder();
            String mLine = bir.readLine();
            while (mLine != null) {
                sb.append(mLine);
                mLine = bir.readLine();
            }

            result = sb.toString();
            ins.close();
        }
        catch(Exception ex){
            result = "";
        }
        return result;
    }

    /**
     * Truncates and rewrites the file using the platform default charset; it reports failure as
     * false rather than throwing, and getDeviceUUID ignores the result.
     */
    public boolean writeAllToFile(File path, String value){
        try{
            FileOutputStream outputStream = new FileOutputStream(path);
            outputStream.write(value.getBytes());
            outputStream.close();
            return true;
        }
        catch(Exception ex){
            return false;
        }
    }

    /**
     * JSON text with a boolean newDevice and a string uuid; it stays null until getDeviceUUID
     * runs, and the static readers parse it each time they are called.
     */
    public String DeviceUUIDCache;
    /**
     * Computes the device identifier once per activity instance and then returns the cached JSON;
     * later calls never touch the files.
     */
    public String getDeviceUUID(){
        if(DeviceUUIDCache != null){
            return DeviceUUIDCache;
        }

        Map<String, Object> uuidMap = new HashMap<String, Object>();

        try {
            // Creates one directory level under the shared external storage root; mkdir fails
            // quietly if the parent is missing or not writable.
            File rootFile = new File(Environment.getExternalStorageDirectory().getPath()+"/starcube");
            if(!rootFile.exists()){
                rootFile.mkdir();
            }

            // Three copies of the identifier are kept: in app-private internal storage, in the
            // app-specific external directory and in the shared external directory.
            File uuidFilePH = new File(this.getFilesDir(), "starcube.uuid");
            File uuidFileEX = new File(this.getExternalFilesDir(".starcube"), "starcube.uuid");
            File uuidFileSD = new File(rootFile.getPath()+"/uuid");

            String uuid;

            //used new location
            uuid = readAllFromFile(uuidFilePH);
            if(uuid != null && !uuid.isEmpty()){
                uuidMap.put("newDevice", false);
                uuidMap.put("uuid", uuid);

            }else{// then try old location as second priority
                uuid = readAllFromFile(uuidFileEX);
                if(uuid != null && !uuid.isEmpty()){
                    uuidMap.put("newDevice", false);
                    uuidMap.put("uuid", uuid);

                }else{// then try even older
                   uuid = readAllFromFile(uuidFileSD);
                   if(uuid != null && !uuid.isEmpty()){
                       uuidMap.put("newDevice", false);
                       uuidMap.put("uuid", uuid);
                   }else{// register as new device
                       // newDevice is true only here, when all three files were empty or
                       // unreadable, or in the catch below.
                       uuid = UUID.randomUUID().toString();
                       uuidMap.put("newDevice", true);
                       uuidMap.put("uuid", uuid);
                   }
                }
            }

            // The chosen value is written back to all three places so that the next launch finds
            // it in the first location; each write fails independently without stopping the
            // others.
            writeAllToFile(uuidFileSD, uuid);
            writeAllToFile(uuidFileEX, uuid);
            writeAllToFile(uuidFilePH, uuid);
        }catch(Exception ex){
            ex.printStackTrace();
            mUUIDErrorMsg = ex.getMessage();
            uuidMap.put("newDevice", true);
            uuidMap.put("uuid", "0");
        }

        // Gson serialises the map into the cached JSON string; HashMap gives no fixed key order,
        // and the readers look keys up by name.
        DeviceUUIDCache = new Gson().toJson(uuidMap);
        return DeviceUUIDCache;
    }

    /**
     * Instance form of getDeviceUUIDFromCpp used by the report thread; it requires DeviceUUIDCache
     * to be set already.
     */
    private String getDeviceUUIDString() {
        JsonObject json =  new JsonParser().parse(DeviceUUIDCache).getAsJsonObject();
        return json.get("uuid").getAsString();
    }

    public String getUUIDErrorString() {
        return mUUIDErrorMsg;
    }

    /**
     * Maps the environment name to the report endpoint base, which ends in "?" so that query
     * parameters can follow; an unrecognised name yields an empty base.
     */
    private String getCustomEventReporterUrl() {
        String customerEventURL = "";

        switch (getProcessEnvironment())
        {
            case "program":
                // for internal test
                customerEventURL = "http://203.0.113.3:8888/LoginService.asmx/LogEvent?";
                break;
                
            case "testing":
                customerEventURL = "http://203.0.113.2:8080/LoginService.asmx/LogEvent?";
                break;
                
            case "production":
                customerEventURL = "http://203.0.113.1:8080/LoginService.asmx/LogEvent?";
                break;

            default:
                Log.d(TAG, "getCustomEventReporterUrl: unknown environment. ENV=" + getProcessEnvironment());
                break;
        }

        return customerEventURL;
    }

    /**
     * Each event gets its own background thread running a single GET request; the outcome is only
     * logged and never returned to the caller.
     */
    private void fireCustomEventToRemoteService(final int categoryID, final int value) {
        Log.d(TAG, "fireCustomEventToRemoteService: ev=" + categoryID + ", val=" + value);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // With an empty base from an unknown environment, the string starts with "uuid=",
                // so new URL throws and the catch below logs the trace.
                String customerEventURL = getCustomEventReporterUrl() +
                        "uuid=" + getDeviceUUIDString() +
                        "" + mAccountId +
                        "" + categoryID +
                        "&val=" + value;

                HttpURLConnection urlConnection = null;

                try {
                    Log.d(TAG, "fireCustomEventToRemoteService: URL=" + customerEventURL);
                    URL url = new URL(customerEventURL);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setConnectTimeout(CUSTOM_EVENT_CONN_TIMEOUT);
                    urlConnection.setReadTimeout(CUSTOM_EVENT_CONN_TIMEOUT);

                    // getResponseCode is what actually sends the request and waits for the status
                    // line; any status other than 200 is only logged.
                    int code = urlConnection.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        Log.d(TAG, "fireCustomEventToRemoteService: failed. CODE=" + urlConnection.getResponseCode());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // disconnect in finally releases the connection even after a timeout or other
                    // exception.
                    if (urlConnection != null)
                        urlConnection.disconnect();
                }
            }
        }).start();
    }

    public void setUserAccountId(int accountId) {
        mAccountId = accountId;
    }

    private boolean hasUserPrivacyPolicy() {
        return Cocos2dxHelper.getStringForKey(PRIVACY_TAG_KEY, "false").equals("true");
    }

    /**
     * Static entry for native or Lua code; it needs the activity to exist and returns before the
     * request finishes.
     */
    public static void FireCustomEvent(int categoryID, int value) {
        getInstance().fireCustomEventToRemoteService(categoryID, value);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Disabled before super.onCreate, which builds the engine view, so the data manager is off
        // before the engine starts.
        Cocos2dxEngineDataManager.disable();
        
        super.onCreate(savedInstanceState);

        // The WeChat API object is created and registered before any Lua request can reach
        // wechatPay or WechatInstalled.
        wxapi = WXAPIFactory.createWXAPI( this, wxAPP_ID, true );
        wxapi.registerApp(wxAPP_ID);

        Log.v(TAG, "onCreate onCheckStartAppFromNotification");
        // Runs before mActivity is set, but it only touches this instance's intent and the static
        // NotifyJSON, so no static bridge call is involved.
        onCheckStartAppFromNotification();
        mActivity = this;

        // Fills DeviceUUIDCache now, so the static UUID readers called later from native code have
        // JSON to parse.
        Log.v("starcube.uuid", getDeviceUUID());
        // DO OTHER INITIALIZATION BELOW
        startService(new Intent(this, StayBackgroundService.class));
        Log.v(TAG,"start GetSwitch");
        try {
            PackageManager pm = getPackageManager();
            // SwitchID is read as an int and kept as text, so a missing key gives "0"; a null
            // metaData throws, and the catch sets it to "".
            ActivityInfo info = pm.getActivityInfo(getComponentName(),PackageManager.GET_META_DATA);
            if(info != null){
                mSwitchID =String.valueOf(info.metaData.getInt("SwitchID"));
            }
            Log.v(TAG,"ocreate mSwitchID   = " +mSwitchID);
            
        } catch ( Exception e ) {
            Log.v(TAG,"ocreate mSwitchID  Exception = " +e.toString());
            mSwitchID = "";
        }

        
        Log.v(TAG,"ocreate mSwitchID = " + this.mSwitchID);
        
        // handle the display cutout
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

            // On Android P and later, the window is kept out of the cutout area, and the listener
            // below reports the usable size once the insets are known.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            getWindow().setAttributes(lp);

            View decorView = getWindow().getDecorView();
            decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                    @Override
                    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                        View decorView = getWindow().getDecorView();

                        Display display = getWindowManager().getDefaultDisplay();
                        Point displaySize = getDisplaySize(display);
                        int width = displaySize.x;
                        int height = displaySize.y;

                        // The left and right safe insets are removed from the width; for example,
                        // 2340 wide with an 80 pixel left inset gives 2260.
                        DisplayCutout displayCutout = decorView.getRootWindowInsets().getDisplayCutout();
                        if (displayCutout != null) {
                            width = displaySize.x - displayCutout.getSafeInsetLeft() - displayCutout.getSafeInsetRight();
                        }
                        // A taller-than-wide result is replaced by the raw display size with the
                        // axes swapped, so the cutout reduction is dropped in that case; for
                        // example, 1080 by 2340 becomes 2340 by 1080.
                        if (height > width) {
                            width = displaySize.y;
                            height = displaySize.x;
                        }
                        
                        nativeSetWindowSize(width, height);

                        // The listener removes itself, so only the first inset pass sends a size;
                        // later inset changes do not resize the native view.
                        decorView.setOnApplyWindowInsetsListener(null);
                        return v.onApplyWindowInsets(insets);
                    }
                });
        }

        // An immediate size is sent with the larger side as the width, for example 2340 by 1080
        // from a portrait 1080 by 2340 reading; on Android P and later the inset listener can send
        // a corrected size afterwards.
        Display display = getWindowManager().getDefaultDisplay();
        Point displaySize = getDisplaySize(display);
        int width = displaySize.x;
        int height = displaySize.y;
        if (height > width) {
            int temp = height;
            height = width;
            width = temp;
        }
        nativeSetWindowSize(width, height);
        
        // Keeps the screen from dimming or locking while the game is in the foreground.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        Log.v(TAG, "onCreate");
        
        // Watches the frame layout for the soft keyboard opening and closing; the close handler
        // only logs and schedules an empty delayed task.
        SoftKeyboardStateHelper helper = new SoftKeyboardStateHelper(mFrameLayout);
        helper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
                @Override
                public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                    // called immediately when soft keyboard is opened
                }

                @Override
                public void onSoftKeyboardClosed() {
                    Log.v(TAG, "onSoftKeyboardClosed");
                    new Handler().postDelayed(new Runnable() {
                            public void run() {
                            }
                        }, 2000);
                }
            });

        Utility.getInstance().doSetting(this);
        
        //Disable the multiple touch functionality.

        getGLSurfaceView().setMultipleTouchEnabled(false);
        
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult -> GAME.");
    }

    /**
     * Reverses the work of onStop: stops the notification service and broadcasts the stop action
     * to the receiver while the game is visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        stopService(new Intent(this, NotificationService.class));
        Intent intent1 = new Intent(this, FishReceiver.class);
        intent1.setAction(FishReceiver.ReceiveAction_OnStopService);
        sendBroadcast(intent1);
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    
    @Override
    public void onPause()
    {
        Log.i(TAG, "onPause -> GAME");
        super.onPause();
    }

    /**
     * Copies every registered notification into the service intent, using the same keys as
     * notificationJson, plus the stop time and the count, then starts the check loop and
     * broadcasts the start action.
     */
    @Override
    public void onStop() {
        Log.i(TAG, "onStop -> GAME");
        super.onStop();
        long TimeFromActivity = System.currentTimeMillis();
        Intent intent1 = new Intent(this, NotificationService.class);
        try {

            // A missing key throws and stops the copying at that entry, but the service is still
            // started with the full notificationIndex count.
            for (int i = 0; i < notificationIndex; i++) {

                intent1.putExtra("" + i, notificationJson.getInt("" + i));
                intent1.putExtra("title_" + i, notificationJson.getString("title_" + i));
                intent1.putExtra("body_" + i, notificationJson.getString("body_" + i));
                intent1.putExtra("badge_" + i, notificationJson.getInt("badge_" + i));
                intent1.putExtra("dateStr_" + i, notificationJson.getString("dateStr_" + i));
                // RegLocalPushNotification stores interval as an int; getLong reads it back as a
                // long.
                intent1.putExtra("interval_" + i, notificationJson.getLong("interval_" + i));
                intent1.putExtra("isRepeat_" + i, notificationJson.getBoolean("isRepeat_" + i));
            }

        } catch (Exception e) {
            Log.e("", "onStop put JSONObject failed!!" + e.toString());
        }
        Log.v("", "onStop notificationJson=" + notificationJson.toString());

        intent1.setAction(NotificationService.ServiceAction_StartCheckLoop);
        intent1.putExtra("TimeFromActivity", TimeFromActivity);
        Log.v(TAG, "onStop notificationIndex = " + notificationIndex);
        intent1.putExtra("NotificationIndex", notificationIndex);
        startService(intent1);
        Intent intent2 = new Intent(this, FishReceiver.class);
        intent2.setAction(FishReceiver.ReceiveAction_OnStartService);
        sendBroadcast(intent2);
    }
    
    /**
     * Keeps the view that the superclass creates so hideSystemUI can set its flags.
     */
    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Log.v(TAG, "onCreateView");
        glSurfaceView = super.onCreateView();
        return glSurfaceView;
    }
    
    /**
     * The system bars are hidden again every time the window regains focus, because the platform
     * can show them after dialogs or other interruptions.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideSystemUI();
        }
    }

    public boolean isThirdPartyCustomerEventSdkInited()
    {
        return mThirdPartyCustomerEventSdkInited;
    }

    /**
     * Only records that initialisation happened; it runs once per activity instance, and later
     * calls return at the flag check.
     */
    public void InitThirdPartyCustomEventLibs() {
        if (isThirdPartyCustomerEventSdkInited())
            return;

        Log.d(TAG, "InitThirdPartyCustomEventLibs: start.");

        mThirdPartyCustomerEventSdkInited = true;
    }

   
    /**
     * Applies fullscreen and hidden-navigation flags to the GL view, so content lays out as if the
     * bars were absent.
     */
    private void hideSystemUI() {
        Log.v(TAG, "hideSystemUI");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Log.v(TAG, "hideSystemUI 2");
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE|
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION| // hide nav bar
                View.SYSTEM_UI_FLAG_FULLSCREEN; // hide status bar
            
            glSurfaceView.setSystemUiVisibility(uiOptions);
        }
    }

    // Native function
    public static native void nativeSendMessageToCPP(int messageID, String paramJSon);
    public static native void NotifyToCpp(int notifyID, String title, String body);
    /**
     * Receives the screen size computed in onCreate or in the cutout listener.
     */
    public static native void nativeSetWindowSize(int width, int height);
    
    //messageID: 1 => MSG_STOP_GAME
    //messageID: 2 => send CS email
    public void SendMessageToJava(int messageID, String paramJSon) {
        Log.v(TAG, " GetEventFromCpp");
        switch ( messageID ) {
            case 1 :
                //stop the game
                CocosLeaveGame(this, false);
                break;
            case 2:// send CS email
                Log.v(TAG, "SendCSEmail");
                if(NormalPlugIn.NetWorkConnected(this)){
                    NormalPlugIn.IWantSendMail_CN(getInstance(),"0", "");
                }
                else{
                    ShowMsgDialog("","");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Plugin-side entry that passes its callback through, so the plugin learns which button the
     * user chose.
     */
    @Override
    public void CocosIQuitGame(IQuitCallback callback, boolean showDialog) {
        CocosLeaveGame(this, showDialog, callback);
    }

    /**
     * Public form without a callback, used for quitting from the game side.
     */
    public void CocosLeaveGame(Activity act , boolean bCN)
    {
        CocosLeaveGame(act, bCN, null);
    }

    /**
     * Builds the quit dialog on the given activity's UI thread; Yes sends native message 5 and
     * then calls onYes, while No only calls onNo; a null callback is skipped.
     */
    private void CocosLeaveGame(final Activity act, boolean bCN, final IQuitCallback callback)
    {
        final boolean IsTW = bCN;
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                
                String YesBtnStr;
                String NoBtnStr;
                String QuitStr;
                if( IsTW )
                {
                    QuitStr = "";
                    YesBtnStr = "";
                    NoBtnStr = "";
                }
                else
                {
                    QuitStr = "";
                    YesBtnStr = "";
                    NoBtnStr = "";
                }
                
                AlertDialog.Builder builder = new AlertDialog.Builder(act);
                builder.setMessage(QuitStr);
                builder.setPositiveButton(YesBtnStr, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // go back to Cocos right now
                            nativeSendMessageToCPP(5, "");
                            if (callback != null) callback.onYes();
                        }
                    });
                builder.setNegativeButton(NoBtnStr, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (callback != null) callback.onNo();
                        }
                    });
                // Because the dialog cannot be cancelled, the back key and outside taps do not
                // dismiss it, so one of the two buttons always decides.
                builder.setCancelable(false);
                builder.create().show();
                
            }
        });
    }
    
    /**
     * Shows a single OK dialog with the message on the UI thread; the title argument is not used,
     * and getInstance serves as the dialog context.
     */
    public void ShowMsgDialog(String title, final String message)
    {
        runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //setup dilog
                    AlertDialog.Builder builder = new AlertDialog.Builder(getInstance());
                    builder.setMessage(message);
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.show();
                }
            });
        
    }
    
    public static AppActivity GetActivityObj() {
        
        return AppActivity.getInstance();
        
    }
    
    /**
     * Tries getRealSize first, then getSize, then the older width and height getters, catching
     * NoSuchMethodError for platforms that lack the newer calls.
     */
    private static Point getDisplaySize(final Display display) {
        final Point point = new Point();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        try {
            display.getRealSize(point);
        } catch (NoSuchMethodError err) {
            try {
                display.getSize(point);
            } catch (NoSuchMethodError err2) {
                point.x = display.getWidth();
                point.y = display.getHeight();
            }
        }
        // Below Honeycomb, the height comes from the display metrics instead, whichever size
        // method succeeded above.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            point.y = displayMetrics.heightPixels;
        }
        return point;
    }
    




    
    //    ===========================
    //    GET SWITCH DATA
    //    ===========================
    private String mSwitchID;
    /**
     * Returns the meta-data value captured in onCreate: "0" when the key is absent, "" after a
     * failure, and null if onCreate has not reached that step.
     */
    public static String GetSwitchID() {
        
        return AppActivity.getInstance().mSwitchID;
        
    }

    //    function call from lua
    public static String functionCallFromLua(

                                             final String functionName,
                                             final String parmString,
                                             final int callback
                                             ) {

        // The work is posted to the UI thread and "" is returned at once; any result reaches Lua
        // later through the callback handle.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("", "functionCallFromLua!! : " + functionName);
                Log.d("", "parmString is : " + parmString);
                Log.d("", "callback is : " + callback);

                JSONObject jobj = new JSONObject();
                try {
                    // parmString must be a JSON object; otherwise the callback receives res false
                    // with a null error code and the parse message, and no function runs.
                    jobj = new JSONObject(parmString);
                } catch (Exception e) {
                    Log.e("", "parse json error!!" + e.getMessage());
                    AppActivity.luaCallbackFail(callback, null, e.getMessage());
                    return;
                }
                // Registration cases only store the handle and send no reply; unknown names get a
                // failure with code "no_such_function_name".
                switch (functionName) {
                    case "callFromLuaExample":
                        callFromLuaExample(jobj, callback);
                        break;
                    case "FBLogin":
                        FBLogin(callback);
                        break;
                    case "googlePayment":
                        // The handle is kept in payCallback as well as passed on, so code that
                        // finishes the payment later can answer it.
                        payCallback = callback;
                        AppActivity.getInstance().googlePayment(jobj, callback);
                        break;
                    case "saveInfoToSdk":
                        saveInfoToSdk(jobj, callback);
                        break;
                    case "WechatLogin":
                        WXlogin loginwx = new WXlogin(mActivity);
                        wxLoginCallback = callback;
                        loginwx.login();
                        break;
                    case "WechatInstalled":
                        WechatInstalled(callback);
                        break;
                    case "RegLocalPushNotification":
                        RegLocalPushNotification(jobj);
                        break;
                    case "GetOpenAppByPushNotificationId":
                        GetOpenAppByPushNotificationId(callback);
                        break;
                    case "RegOrderUnconsumedCB":
                        orderUnconsumeCallback = callback;
                        break;
                    case "RegIapCB":
                        iapCallback = callback;
                        break;
                    case "RegTipsCB":
                        tipsCallback = callback;
                        break;
                    case "WechatPay":
                        payCallback = callback;
                        wechatPay(jobj, callback);
                        break;
                    default:
                        luaCallbackFail(callback, "no_such_function_name", "no_such_function_name");
                        break;
                }

            }
        });
        return "";
    }

    /**
     * A handle of 0 means the caller wants no reply; otherwise the JSON is delivered on the GL
     * thread, where the cocos2d-x Lua engine runs.
     */
    public static void luaCallback(final int callback, final JSONObject Jobj) {
        if (callback == 0) {
            return;
        }
        AppActivity.mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, Jobj.toString());
            }
        });
    }

    /**
     * Sends {"res":true,"data":...} and leaves out data when it is null.
     */
    public static void luaCallbackSuccess(int callback, String data) {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("res", true);
            if (data != null) {
                jobj.put("data", data);
            }
        } catch (Exception e) {
            Log.e("", "luaCallbackSuccess put JSONObject failed!!" + e.toString());
        }
        Log.e("", "luaCallbackSuccess!!");
        AppActivity.luaCallback(callback, jobj);
    }

    /**
     * Sends res false with ErrorCode and ErrorMessage, leaving out whichever is null; for example,
     * a parse failure produces only res and ErrorMessage.
     */
    public static void luaCallbackFail(int callback, String errorCode, String errorMessage) {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("res", false);
            if (errorCode != null) {
                jobj.put("ErrorCode", errorCode);
            }
            if (errorMessage != null) {
                jobj.put("ErrorMessage", errorMessage);
            }
        } catch (Exception e) {
            Log.e("", "luaCallbackFail put JSONObject failed!!" + e.toString());
        }
        AppActivity.luaCallback(callback, jobj);
    }

    //the following are functionCallFromLua detail
    public static void callFromLuaExample(JSONObject jobj, final int callback) {
        try {
            String name = jobj.getString("name");
            Log.d("", "callFromLuaExample:" + name);
        } catch (JSONException e) {
            Log.e("", "JSONException:" + e.toString());
            return;
        }

        AppActivity.luaCallbackSuccess(callback, "callFromLuaExample Success");
    }
    /**
     * Last orderId received by saveInfoToSdk; it keeps its earlier value when the field is missing
     * or not an int.
     */
    private static int payLoad;

    /**
     * Echoes the received object back unchanged as the callback result, so the reply has no res
     * field unless the caller sent one.
     */
    public static void saveInfoToSdk(JSONObject jobj, final int callback) {
        Log.d("mylog", "saveInfoToSdk jobj= " + jobj.toString());
        try {
            payLoad = jobj.getInt("orderId");
        } catch (Exception e) {
            Log.e("", "saveInfoToSdk put JSONObject failed!!" + e.toString());
        }

        Log.e("", "luaCallbackSuccess!!");
        AppActivity.luaCallback(callback, jobj);
    }

    void complain(String message) {
        Log.e(TAG, "**** TrivialDrive Error: " + message);
    }

    /**
     * Asks the WeChat SDK first; if the SDK reports WeChat as absent, it scans installed packages
     * for the WeChat package name, ignoring case, before reporting failure.
     */
    public static void WechatInstalled(int callback) {
        if (wxapi.isWXAppInstalled()) {
            Log.d(TAG, "isWeChatAppInstalled");

            Log.d(TAG, "Build.PAY_SUPPORTED_SDK_INT = 570425345");

            int wxSdkVersion = wxapi.getWXAppSupportAPI();
            Log.d(TAG, "getWXAppSupportAPI = " + wxSdkVersion);

            luaCallbackSuccess(callback, "WechatInstalled");
        } else {
            PackageManager packageManager = mActivity.getPackageManager();// 获取packagemanager

            List<PackageInfo> packageinfos = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
            if (packageinfos != null) {

                for (int i = 0; i < packageinfos.size(); i++) {
                    PackageInfo info = packageinfos.get(i);
                    if (info.packageName.equalsIgnoreCase("com.tencent.mm")) {
                        Log.d(TAG, "isWeChatAppInstalled com.tencent.mm");

                        luaCallbackSuccess(callback, "WechatInstalled");
                        return;
                    }
                }
            }
            luaCallbackFail(callback, "WeChatIsNotInstalled", "WeChatIsNotInstalled");
        }

    }
    //Server Data
    public static JSONObject notificationJson = new JSONObject();
    public static int notificationIndex = 0;
    //End Server Data
    public static void RegLocalPushNotification(JSONObject jobj) {

        Log.d("mylog", "RegLocalPushNotification jobj= " + jobj.toString());
        String title = "";
        String body = "";
        int badge = 0;
        String dateStr ="";
        int interval = 0;
        boolean isRepeat = false;
        int notifyId = 0;
        try {
            notifyId = jobj.getInt("");
            title = jobj.getString("title");
            body = jobj.getString("body");
            badge = jobj.getInt("badge");
            dateStr = jobj.getString("dateStr");
            interval = jobj.getInt("interval");
            isRepeat = jobj.getBoolean("isRepeat");
        } catch (Exception e) {
            Log.e("mylog", "RegLocalPushNotification get JSONObject failed!!" + e.toString());
        }
        //Put data into server
        try {
            String key ="" ;
            boolean saveNewNotify = true;
            // An entry whose id is non-zero and matches a stored id is not added; for example,
            // with stored ids 3 and 5, id 5 is skipped, while id 0 is appended at index 2.
            for(int i= 0; i<notificationIndex ; i++){
                key = ""+i;
                if ( notifyId != 0) {
                    if(notifyId == notificationJson.getInt(key)){
                        saveNewNotify = false;
                    }
                }
            }
            // A matched id leaves the existing entry unchanged, even when its title or time
            // differs from the new request.
            if(saveNewNotify || notificationIndex == 0){
                notificationJson.put(""+notificationIndex, notifyId);
                notificationJson.put("title_" + notificationIndex, title);
                notificationJson.put("body_" + notificationIndex, body);
                notificationJson.put("badge_" + notificationIndex, badge);
                notificationJson.put("dateStr_" + notificationIndex, dateStr);
                notificationJson.put("interval_" + notificationIndex, interval);
                notificationJson.put("isRepeat_" +notificationIndex, isRepeat);
                // The count rises only after all seven keys are stored, so onStop copies only
                // complete entries unless a put threw midway.
                notificationIndex++;
                Log.d("mylog", "RegLocalPushNotification!! notificationIndex++: " + notificationIndex);
            }

        } catch (Exception e) {
            Log.e("mylog", "RegLocalPushNotification put JSONObject failed!!" + e.toString());
        }
        Log.d("mylog", "RegLocalPushNotification!! notificationIndex: " + notificationIndex);

        Log.d("mylog", "end of RegLocalPushNotification notificationJson= "+ notificationJson.toString());
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Log.v(TAG, "onNewIntent");
        onCheckStartAppFromNotification();
    }

    /**
     * Holds the id of the notification that opened or resumed the app; it is static and keeps the
     * value until a later launch replaces it.
     */
    public static JSONObject NotifyJSON = new JSONObject();
    public void onCheckStartAppFromNotification() {
        // -1 marks an intent without the NotifyId extra, so a normal launch leaves NotifyJSON
        // unchanged.
        int notifyId = getIntent().getIntExtra("NotifyId", -1);

        Log.v(TAG, "notifyId = " + notifyId);
        if (notifyId != -1) {
            Log.i(TAG, "notifyId succeed " + notifyId);
            try {
                NotifyJSON.put("notifyId", notifyId);
            } catch (Exception e) {
                Log.i(TAG, "onCheckStartAppFromNotification " + e.toString());
            }
        }
    }

    /**
     * Replies only when the stored id is positive; with no id, or an id of 0 or less, the Lua
     * callback is never invoked.
     */
    public static void GetOpenAppByPushNotificationId(int callback) {
        int notifyId = -1;
        try {
            notifyId = NotifyJSON.getInt("notifyId");

        } catch (Exception e) {
            Log.i(TAG, "onCheckStartAppFromNotification " + e.toString());
        }
        if (notifyId > 0) {
            luaCallbackSuccess(callback, Integer.toString(notifyId));
        }
    }
    
    /**
     * Copies the server-signed order fields into a WeChat PayReq and sends it; optString turns a
     * missing field into an empty string, and no Lua callback is sent from this method.
     */
    public static void wechatPay(JSONObject jobj, int callback){

        PayReq req = new PayReq();

        req.appId            = jobj.optString("appid");
        req.partnerId        = jobj.optString("partnerid");
        req.prepayId         = jobj.optString("prepay_id");
        req.packageValue    = jobj.optString("package");
        req.nonceStr         = jobj.optString("noncestr");
        req.timeStamp        = jobj.optString("timestamp");
        req.sign             = jobj.optString("sign");

        wxapi.sendReq(req);

    }


    public static void FBLogin(final int callback) {
    }

    public void googlePayment(JSONObject jobj, final int callback) {
    }
}
