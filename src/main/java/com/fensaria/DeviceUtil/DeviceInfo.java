/*
 * Reads device identity strings and uptime. Each string getter passes a property key to
 * getSystemProperty, which checks Java system properties first and then the platform property
 * store; getPlatform joins the hardware and RIL values as hardware|ril.
 */
package com.fensaria.DeviceUtil;

import android.os.SystemClock;

import java.lang.reflect.Method;

public class DeviceInfo {
	private static String getSystemProperty(String id) {
		String msfInfo = System.getProperty(id);

		// If reflection throws, the stack trace is printed and null is returned, not the unknown
		// marker.
		if (msfInfo == null) {
			try {
				// android.os.SystemProperties is hidden, so it is reached through reflection
				Class<?> cls = Class.forName("android.os.SystemProperties");
				Method getMethod = cls.getDeclaredMethod("get", String.class);
				msfInfo = (String) getMethod.invoke(cls, id);
				if (msfInfo == null)
					msfInfo = msfInfoUnknown;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return msfInfo;
	}

	static final String msfProperGsmVersionRilImpl = "gsm.version.ril-impl";
	public static String getGsmVersionRilImpl() {
		return getSystemProperty(msfProperGsmVersionRilImpl);
	}
	

	static final String msfProperHardware = "ro.hardware";
	public static String getBuildDateTime(){
		return getSystemProperty("ro.build.date");
	}

	final static String msfInfoUnknown = "unknown";

	public static String getHardwareName() {
		return getSystemProperty(msfProperHardware);
	}

	public static long getDeviceRunTotalSeconds() {
		long time = SystemClock.elapsedRealtime();
		time= time/1000;
		
		// Clamped so callers never get 0: 999 ms of uptime gives 0 after the division and is
		// reported as 1.
		if (time == 0)
			time = 1;
		return time;
	}

	public static String getPlatform() {
		String platform = getGsmVersionRilImpl();
		platform = getHardwareName() + "|" + platform;

		return platform;
	}
}
