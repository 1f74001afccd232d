/*
 * Maps the SIM operator code from TelephonyManager, an MCC+MNC string, to an int: 1, 2 or 3 for
 * the three listed groups of codes, and 0 when the code is null or is not listed.
 */
package com.fensaria.DeviceUtil;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneInfo {
	private static final int OPERATOR_NONE = 0;
	private static final int OPERATOR_CHINA_MOBILE = 1;
	private static final int OPERATOR_CHINA_UNICOM = 2;
	private static final int OPERATOR_CHINA_TELECOM = 3;

	/** The SIM's operator from its MCC+MNC: none or unknown, China Mobile, China Unicom or China Telecom. */
	public static int getOperator(Context context) {
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String simOperator = telephony.getSimOperator();
		// This check must come before the switch, because switching on a null String throws
		// NullPointerException; any code not listed, such as "31026", falls to the default branch
		// and also gives 0.
		if (simOperator == null) {
			return OPERATOR_NONE;
		}
		switch (simOperator) {
		case "46000":
		case "46002":
		case "46004":
		case "46007":
		case "46008":
			return OPERATOR_CHINA_MOBILE;
		case "46001":
		case "46006":
		case "46009":
			return OPERATOR_CHINA_UNICOM;
		case "46003":
		case "46005":
		case "46011":
			return OPERATOR_CHINA_TELECOM;
		default:
			return OPERATOR_NONE;
		}
	}
}
