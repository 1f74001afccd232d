/*
 * Gathers static helpers that the game's native side calls with an Android activity or context.
 * They cover leaving the game, backing up and restoring save files on public external storage,
 * building support e-mails with a zip of save files, and reading manifest metadata and version
 * data. They also show dialogs whose buttons report back to Lua through AppActivity callback ids.
 * Work that touches dialogs or activities is posted with runOnUiThread. The only shared state is
 * mProgressDialog, which the show and dismiss methods reuse. The storage helpers check the
 * external storage state first and quietly do nothing when it is unusable.
 */
package com.fensaria.normalplugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensaria.DeviceUtil.PhoneInfo;

import org.cocos2dx.cpp.AppActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class NormalPlugIn {
	/**
	 * This is the single progress dialog shared by the show and dismiss helpers. It is replaced
	 * when a different activity asks for one and is read or written only inside UI-thread
	 * runnables.
	 */
	public static ProgressDialog mProgressDialog;

	/**
	 * Looks up a layout by name in the app's own package. Resources.getIdentifier gives 0 when no
	 * such layout exists.
	 */
	public static int getLayoutResIDByName(Context activity, String name) {
		return activity.getResources().getIdentifier(name, "layout", activity.getPackageName());
	}

	/**
	 * Moves the app to the background by launching the home screen. The activity is finished only
	 * if that launch throws.
	 */
	public static void ActivityFinish(final Activity act) {
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_HOME);
					act.startActivity(intent);
				} catch (Exception e) {
					act.finish();
				}
			}
		});
	}

	/**
	 * act must be an AppActivity2, or the cast throws ClassCastException on the UI thread. The
	 * quit flow gets a callback whose answers do nothing.
	 */
	public static void CocosLeaveGame(final Activity act, final boolean showDialog) {
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				IQuitCallback callback = new IQuitCallback() {
					public void onYes() {
					}

					public void onNo() {
					}
				};
				((AppActivity2) act).CocosIQuitGame(callback, showDialog);
			}
		});
	}

	/**
	 * The anonymous Runnable copies its arguments in init, which returns the same object so it can
	 * be handed straight to runOnUiThread.
	 */
	public static void LeaveGame(Activity act, boolean showDialog) {
		act.runOnUiThread(new Runnable() {
			public boolean obd = false;

			public boolean backOnOff = false;
			boolean showDialog;
			Activity act;

			Runnable init(Activity act, boolean showDialog) {
				this.act = act;
				this.showDialog = showDialog;

				if (showDialog) {
					obd = true;
				}
				return this;
			}

			public void run() {
				// Each call builds a new runnable that runs once, so when showDialog is set,
				// backOnOff goes from false to true here and the quit path below is taken.
				if (obd == true) {
					if (backOnOff == true) {

						backOnOff = false;
					} else {
						backOnOff = true;
					}

				}

				try {
					// Without a dialog the app goes to the home screen, as in ActivityFinish. With
					// a dialog, the AppActivity2 quit flow runs with no callback. Any exception,
					// including a failed cast, ends in finish.
					if (obd == false) {
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_HOME);
						act.startActivity(intent);
					} else if (backOnOff) {
						((AppActivity2) act).CocosIQuitGame(null, showDialog);
					}
				} catch (Exception e) {
					act.finish();
				}
			}
		}.init(act, showDialog));
	}

	public static String InternalWritePath(Context act) {
		return act.getFilesDir().getPath();
	}

	/**
	 * Copies a fixed list of save files from the private files directory into backup/<package
	 * name> on public external storage. The copy sits between showing and dismissing the shared
	 * progress dialog, but the copy itself runs on the caller's thread.
	 */
	public static void SaveDataToSDCard(Activity act) {
		showProgressDialog(act);

		// The copy runs only when both checks pass, which means the storage state is
		// MEDIA_MOUNTED, because writable already implies readable.
		int falseCount = 0;

		if (!isExtStorageReadable()) {
			falseCount++;
		}

		if (!isExtStorageWritable()) {
			falseCount++;
		}

		if (falseCount == 0) {
			File dir = Environment.getExternalStoragePublicDirectory("backup");

			// mkdir creates only one level, so the parent backup folder must be made before the
			// package subfolder.
			if (!dir.exists()) {
				dir.mkdir();
			}

			dir = Environment.getExternalStoragePublicDirectory("backup" + File.separator + act.getPackageName());

			if (!dir.exists()) {
				dir.mkdir();
			}

			ArrayList<String> fileNameAry = new ArrayList<String>();
			fileNameAry.add("_0");
			fileNameAry.add("_1");
			fileNameAry.add("_2");
			fileNameAry.add("_3");
			fileNameAry.add("_4");
			fileNameAry.add("_5");
			fileNameAry.add("collectAmount.json");
			fileNameAry.add("OwnItems.dat");
			fileNameAry.add("PlayerStatus.dat");
			fileNameAry.add("rwrec.bin");

			ArrayList<File> fileOriPathAry = new ArrayList<File>();

			// Source and target paths are paired by index with fileNameAry, so both lists must
			// keep the same order.
			for (int i = 0; i < fileNameAry.size(); i++) {
				File fileOriPath = new File(act.getFilesDir() + File.separator + fileNameAry.get(i));
				fileOriPathAry.add(fileOriPath);
			}

			for (int i = 0; i < fileOriPathAry.size(); i++) {

				File prof = new File(Environment.getExternalStoragePublicDirectory("backup") + File.separator
						+ act.getPackageName() + File.separator + fileNameAry.get(i));

				// Copies one byte per read call. A file that cannot be opened or copied is skipped
				// without notice, and the loop moves on to the next one.
				try (InputStream in = new FileInputStream(fileOriPathAry.get(i));
						OutputStream out = new FileOutputStream(prof)) {
					while (true) {
						int value = in.read();

						if (value == -1) {
							break;
						}

						out.write(value);
					}
				} catch (Exception e) {
				}
			}
		}

		// The dismiss is posted after the show, so the dialog is hidden only after it has
		// appeared.
		dismissProgressDialog(act);
	}

	/**
	 * Restores one named file from backup/<package name> into the private files directory,
	 * overwriting any file of that name there. It returns without change if storage is not mounted
	 * read-write, a folder is missing, or the backup file is absent. Copy errors are caught and
	 * ignored.
	 */
	public static void CopySDFileToAPKFilesDir(Context act, String fileName) {
		int falseCount = 0;

		if (!isExtStorageReadable()) {
			falseCount++;
		}

		if (!isExtStorageWritable()) {
			falseCount++;
		}

		if (falseCount == 0) {
			File dir = Environment.getExternalStoragePublicDirectory("backup");

			if (!dir.exists()) {
				return;
			}

			dir = Environment.getExternalStoragePublicDirectory("backup" + File.separator + act.getPackageName());

			if (!dir.exists()) {
				return;
			}

			File prof = new File(Environment.getExternalStoragePublicDirectory("backup") + File.separator
					+ act.getPackageName() + File.separator + fileName);

			if (!prof.exists()) {
				return;
			}

			try (InputStream in = new FileInputStream(prof);
					OutputStream out = new FileOutputStream(act.getFilesDir() + File.separator + fileName)) {
				while (true) {
					int value = in.read();

					if (value == -1) {
						break;
					}

					out.write(value);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Reads a backup text file and joins its lines with the line breaks removed, so lines "a" and
	 * "b" give "ab". An empty file gives an empty string. It returns null when the storage checks
	 * fail, a folder is missing, or reading throws, for example because the file does not exist.
	 */
	public static String GetDataFromSDCard(Context act, String fileName) {
		int falseCount = 0;

		if (!isExtStorageReadable()) {
			falseCount++;
		}

		if (!isExtStorageWritable()) {
			falseCount++;
		}

		if (falseCount == 0) {
			File dir = Environment.getExternalStoragePublicDirectory("backup");

			if (!dir.exists()) {
				return null;
			}

			dir = Environment.getExternalStoragePublicDirectory("backup" + File.separator + act.getPackageName());

			if (!dir.exists()) {
				return null;
			}

			try {
				BufferedReader reader = new BufferedReader(new FileReader(
						Environment.getExternalStoragePublicDirectory("backup") + File.separator + act.getPackageName()
								+ File.separator + fileName));
				String line = "";
				String buffer = "";

				while ((line = reader.readLine()) != null) {
					buffer += line;
				}

				reader.close();
				return buffer;
			} catch (Exception e) {
			}
		}

		return null;
	}

	/**
	 * Opens an e-mail chooser addressed to support. One of two fixed subject and body texts is
	 * picked by bChinese and filled with version, OS, device, uid and returnID. Nothing happens
	 * without a network connection. The save files _0 to _5 are zipped and attached, plus _Pay
	 * when bChinese is false.
	 */
	public static void IWantSendMail(Context act, String uid,boolean bChinese,String returnID) {
		if (!NetWorkConnected(act)) {
			return;
		}

		Intent emailIntent = new Intent(Intent.ACTION_SEND);

		File file1 = new File(act.getFilesDir() + "/_0");
		File file2 = new File(act.getFilesDir() + "/_1");
		File file3 = new File(act.getFilesDir() + "/_2");
		File file4 = new File(act.getFilesDir() + "/_3");
		File file5 = new File(act.getFilesDir() + "/_4");
		File file6 = new File(act.getFilesDir() + "/_5");
		File file7 = new File(act.getFilesDir() + "/_Pay");

		ArrayList<File> fileOriPathAry = new ArrayList<File>();
		fileOriPathAry.add(file1);
		fileOriPathAry.add(file2);
		fileOriPathAry.add(file3);
		fileOriPathAry.add(file4);
		fileOriPathAry.add(file5);
		fileOriPathAry.add(file6);

		if (!bChinese) {
			fileOriPathAry.add(file7);
		}

		// If the package lookup fails, versionCode stays -1 and versionName stays "-1", and the
		// mail still goes out with those values.
		int versionCode = -1;

		try {
			versionCode = act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
		}
		String versionName = "-1";

		try {
			versionName = act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
		}

		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });

		if(bChinese)
		{
			emailIntent.putExtra(Intent.EXTRA_SUBJECT,"開心補魚客服回報");
			
			// uid must not be null, because uid.toString() would throw NullPointerException before
			// any chooser opens.
			emailIntent.putExtra(Intent.EXTRA_TEXT,"請留下您寶貴的建議及意見\n\n\n\n\n" + "以下信息有助確認您的問題，建議保留\n"
					+ "App:開心捕魚(versionCode:" + versionCode + "  VersionName: " + versionName + ")\n"
					+ "OS Version:" + Build.VERSION.RELEASE + "\n" + "Device:" + getDeviceName() + "\n" + "UID:"
					+ uid.toString() + "\n"+returnID);
		}
		
		else
		{
			emailIntent.putExtra(Intent.EXTRA_SUBJECT,"开心补鱼客服回报");
			emailIntent.putExtra(Intent.EXTRA_TEXT,"请留下您宝贵的建议及意见\n\n\n\n\n" + "以下信息有助确认您的问题，建议保留\n"+
					"App:开心补鱼(versionCode:" + versionCode + "  VersionName: " + versionName + ")\n"+
					"OS Version:" + Build.VERSION.RELEASE + "\n" + "Device:" + getDeviceName() + "\n" + "UID:"+
					uid.toString() + "\n"+returnID);
		}

		// The empty branches skip the attachment unless storage is mounted read-write. The mail is
		// still offered, only without a zip.
		if (!isExtStorageWritable()) {
		} else if (!isExtStorageReadable()) {
		} else {
			try {
				// The zip is written to _6.zip in the public Pictures folder. A zip failure is
				// caught before EXTRA_STREAM is set, so the mail then has no attachment.
				CompZip(fileOriPathAry,
						Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/_6.zip");

				emailIntent.putExtra(Intent.EXTRA_STREAM,
						Uri.parse("file://" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/_6.zip"));

			} catch (Exception e) {
			}
		}

		// The zip MIME type is set even when nothing is attached.
		emailIntent.setType("application/zip");
		if(bChinese)
		{
			act.startActivity(Intent.createChooser(emailIntent, "請選擇Email app"));
		}
		
		else
		{
			act.startActivity(Intent.createChooser(emailIntent, "请选择Email app"));
		}
	}

	/**
	 * Reads one string value from the application's manifest metadata. It returns null when the
	 * key is absent or does not hold a string. It returns the literal "NameNotFoundException" when
	 * the package lookup fails, so callers must tell that text apart from a real value.
	 */
	public static String GetMetaData(Activity act, String tag) {
		ApplicationInfo appInfo = null;
		String reString = null;

		try {
			appInfo = act.getPackageManager().getApplicationInfo(act.getPackageName(), PackageManager.GET_META_DATA);
			reString = appInfo.metaData.getString(tag);
		} catch (NameNotFoundException e) {
			Log.e("mylog", " Exception = " + e.toString());
			return "NameNotFoundException";
		}

		return reString;
	}

	public static String GetPackageName(Activity act) {
		return act.getPackageName();
	}

	/**
	 * Gives true only when an active network exists, reports isConnected, and is in the CONNECTED
	 * state. A missing service, no active network, or any exception gives false.
	 */
	public static boolean NetWorkConnected(Context act) {
		try {
			ConnectivityManager mgr = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (mgr != null) {
				NetworkInfo netInfo = mgr.getActiveNetworkInfo();
				if (netInfo != null && netInfo.isConnected() && (netInfo.getState() == NetworkInfo.State.CONNECTED)) {
					return true;
				}
			}
		} catch (Exception e) {
			Log.v("mylog", "NetWorkConnected e = " + e.toString());
		}

		return false;
	}

	/**
	 * Writes each input file that can be opened into a new zip at outFileName, overwriting any
	 * existing file there. Entries use the bare file name with no folders. An IOException while
	 * creating or writing the zip is passed to the caller. If no input opens, the result is an
	 * empty archive.
	 */
	public static File CompZip(ArrayList<File> inputFiles, String outFileName) throws IOException {
		File finalZipFile = new File(outFileName);
		ZipOutputStream finalZos = new ZipOutputStream(new FileOutputStream(finalZipFile));
		for (int i = 0; i < inputFiles.size(); i++) {
			InputStream fis = null;

			// Files that cannot be opened are skipped
			try {
				fis = new FileInputStream(inputFiles.get(i));
			} catch (Exception e) {
				continue;
			}

			ZipEntry mylogEntry = new ZipEntry(inputFiles.get(i).getName());
			// putNextEntry closes the previous entry, so no explicit closeEntry is needed between
			// files, and finalZos.close() ends the last one.
			finalZos.putNextEntry(mylogEntry);

			while (true) {
				int value = fis.read();

				if (value == -1) {
					fis.close();
					break;
				}

				finalZos.write(value);
			}
		}

		finalZos.close();

		return finalZipFile;
	}

	/**
	 * Writable only in the MEDIA_MOUNTED state. Read-only mounts and every other state give false.
	 */
	public static boolean isExtStorageWritable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			return true;
		}
		return false;
	}

	/* Checks if external storage is available to at least read */
	public static boolean isExtStorageReadable() {
		String state = Environment.getExternalStorageState();
		// The read-only mount is also accepted, so readable can be true while writable is false,
		// but never the reverse.
		if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return true;
		}
		return false;
	}

	/**
	 * Builds a display name that avoids repeating the maker. For example, maker "abc" with model
	 * "Z9" gives "Abc Z9", and model "abc Z9" also gives "Abc Z9". The prefix test is
	 * case-sensitive, so model "ABC Z9" gives "Abc ABC Z9".
	 */
	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;

		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		}

		return capitalize(manufacturer) + " " + model;
	}

	/**
	 * Upper-cases only the first character. null or empty input gives "", and a string already
	 * starting with an upper-case letter is returned unchanged.
	 */
	public static String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}

		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		}

		return Character.toUpperCase(first) + s.substring(1);
	}

	/**
	 * Shows a dialog that cannot be closed by back or an outside touch, so the user must press a
	 * button. The positive button sends {"LevelUP":1} as success and the negative button sends
	 * "updateNo" as failure, both through iapCallback.
	 */
	public static void LvUP_EvaluateDialog(final Activity act, final String title, final String message, final String posStr,
			final String neuStr) {
		act.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog dialog = new AlertDialog.Builder(act).create();
				dialog.setTitle(title);
				dialog.setMessage(message);
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setButton(AlertDialog.BUTTON_POSITIVE, posStr, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						AppActivity.luaCallbackSuccess(AppActivity.iapCallback, "{\"LevelUP\":1}");
					}
				});
				
				dialog.setButton(AlertDialog.BUTTON_NEGATIVE, neuStr, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						AppActivity.luaCallbackFail(AppActivity.iapCallback, "updateNo", "");
					}
				});
				
				dialog.show();
			}
		});
	}
	/**
	 * Like IWantSendMail, but the subject comes from the caller and the body is reportHead and
	 * reportTail joined by a newline. No zip is attached, and nothing happens without a network
	 * connection.
	 */
	public static void IWantSendMailEx(Context act, String uid,boolean bChinese, String reportTitle, String reportHead, String reportTail) {
		if (!NetWorkConnected(act)) {
			return;
		}

		Intent emailIntent = new Intent(Intent.ACTION_SEND);

		int versionCode = -1;

		try {
			versionCode = act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
		}
		String versionName = "-1";

		try {
			versionName = act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
		}

		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });
		emailIntent.putExtra(Intent.EXTRA_SUBJECT,reportTitle);
		emailIntent.putExtra(Intent.EXTRA_TEXT, reportHead+"\n"+reportTail);

		emailIntent.setType("application/zip");
		
		if(bChinese)
		{
			act.startActivity(Intent.createChooser(emailIntent, "請選擇Email app"));
		}
		
		else
		{
			act.startActivity(Intent.createChooser(emailIntent, "请选择Email app"));
		}
	}
	
	/**
	 * Single-text variant of IWantSendMail. It uses a fixed subject, a body built from str1 to
	 * str3 followed by version, OS, device, uid and returnID, and it always adds _Pay to the zip.
	 */
	public static void IWantSendMail_CN(Context act, String uid,String returnID) {
		String str1 = "请留下您宝贵的建议及意见\n\n\n\n\n";
		String str2 =  "以下信息有助确认您的问题，建议保留\n";
		String str3 = "PackageName:" + act.getPackageName()+"(versionCode:";
		
		if (!NetWorkConnected(act)) {
			Log.v("mylog", "not connected");
			return;
		}

		Intent emailIntent = new Intent(Intent.ACTION_SEND);

		File file1 = new File(act.getFilesDir() + "/_0");
		File file2 = new File(act.getFilesDir() + "/_1");
		File file3 = new File(act.getFilesDir() + "/_2");
		File file4 = new File(act.getFilesDir() + "/_3");
		File file5 = new File(act.getFilesDir() + "/_4");
		File file6 = new File(act.getFilesDir() + "/_5");
		File file7 = new File(act.getFilesDir() + "/_Pay");

		ArrayList<File> fileOriPathAry = new ArrayList<File>();
		fileOriPathAry.add(file1);
		fileOriPathAry.add(file2);
		fileOriPathAry.add(file3);
		fileOriPathAry.add(file4);
		fileOriPathAry.add(file5);
		fileOriPathAry.add(file6);
		fileOriPathAry.add(file7);

		int versionCode = -1;

		try {
			versionCode = act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e1) {
			Log.v("mylog", "e1 = "+e1.toString());
			e1.printStackTrace();
		}
		String versionName = "-1";

		try {
			versionName = act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e1) {
			Log.v("mylog", "e2 = "+e1.toString());
			e1.printStackTrace();
		}

		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });
		emailIntent.putExtra(Intent.EXTRA_SUBJECT,"客服回报");			
		
		// As in IWantSendMail, a null uid throws NullPointerException here before any chooser
		// opens.
		String mailText = str1+str2+str3+versionCode+"  VersionName: " + versionName+")\n"+"OS Version:" + Build.VERSION.RELEASE
				+ "\n" + "Device:" + getDeviceName() + "\n" + "UID:" + uid.toString() + "\n"+returnID;
		emailIntent.putExtra(Intent.EXTRA_TEXT,
				mailText);

		// The attachment rule matches IWantSendMail: only a read-write mount gets the zip, and a
		// zip failure is logged while the mail goes without it.
		if (!isExtStorageWritable()) {
		} else if (!isExtStorageReadable()) {
		} else {
			try {
				CompZip(fileOriPathAry,
						Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/_6.zip");

				emailIntent.putExtra(Intent.EXTRA_STREAM,
						Uri.parse("file://" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/_6.zip"));

			} catch (Exception e) {
				Log.v("mylog", "e3 = "+e.toString());
			}
		}

		emailIntent.setType("application/zip");		
		act.startActivity(Intent.createChooser(emailIntent, "请选择Email app"));
		
	}
	
	/**
	 * Reuses mProgressDialog unless it is null or owned by another activity, in which case a new
	 * one is made for act.
	 */
	public static void showProgressDialog(final String Msg, final Activity act) {

		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mProgressDialog == null || mProgressDialog.getOwnerActivity() != act) {
					mProgressDialog = new ProgressDialog(act);
					mProgressDialog.setOwnerActivity(act);
				}
				mProgressDialog.setIndeterminate(true);
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.setCancelable(false);
				// The message is set only when the dialog is hidden, so a call while it is visible
				// keeps the old text.
				if (!mProgressDialog.isShowing()) {
					mProgressDialog.setMessage(Msg);
					mProgressDialog.show();
				}
			}
		});
	}

	/**
	 * Behaves like the overload above, with the message fixed to "Loading...".
	 */
	public static void showProgressDialog(final Activity act) {

		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mProgressDialog == null || mProgressDialog.getOwnerActivity() != act) {
					mProgressDialog = new ProgressDialog(act);
					mProgressDialog.setOwnerActivity(act);
				}
				mProgressDialog.setIndeterminate(true);
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.setCancelable(false);
				if (!mProgressDialog.isShowing()) {
					mProgressDialog.setMessage("Loading...");
					mProgressDialog.show();
				}
			}
		});
	}

	/**
	 * Hides the shared dialog if it is showing and does nothing when none exists. act only
	 * supplies the UI thread and need not own the dialog.
	 */
	public static void dismissProgressDialog(Activity act) {
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Shows a cancelable dialog with a custom layout. tag "1" to "6" picks the image, and any
	 * other tag leaves the image view as inflated. content fills the text view.
	 */
	public static void ShowTipsDialog(Activity activity, final String content, final String tag, final String info) {
				activity.runOnUiThread(()-> {
        
					AlertDialog dialog = new AlertDialog.Builder(activity).create();
					dialog.setTitle("屡獲殊榮");
					// A fresh view is inflated on each call. tag must not be null, because
					// switching on a null String throws NullPointerException.
					View v = activity.getLayoutInflater().inflate(R.layout.dialog_tips, null);
					//这里可以根据实际显示的图片进行选择 
					switch (tag) {
					case "1":
					((ImageView)v.findViewById(R.id.dialogImg)).setImageResource(R.drawable.hc_zsb);
						break;
					case "2":
					((ImageView)v.findViewById(R.id.dialogImg)).setImageResource(R.drawable.hc_340);
					break;
					case "3":
					((ImageView)v.findViewById(R.id.dialogImg)).setImageResource(R.drawable.newuba_icon);
					break;
					case "4":
					((ImageView)v.findViewById(R.id.dialogImg)).setImageResource(R.drawable.msd_okokok);
					break;
					case "5":
					((ImageView)v.findViewById(R.id.dialogImg)).setImageResource(R.drawable.fl);
					break;
					case "6":
					((ImageView)v.findViewById(R.id.dialogImg)).setImageResource(R.drawable.ww);
					break;
					default:
							break;
        }
        ((TextView)v.findViewById(R.id.textMessage)).setText(content);


        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // Back or an outside touch, both enabled above, cancels the dialog and reports info with
        // "0" as a failure through tipsCallback.
        dialog.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						AppActivity.luaCallbackFail(AppActivity.tipsCallback, info, "0");
					}
				});
        //设置自定义布局
        dialog.setView(v);

        // A button click dismisses the dialog without firing onCancel, so each close sends exactly
        // one callback.
        dialog.setButton(AlertDialog.BUTTON_POSITIVE,"确定", (dialog1, which) -> {
					AppActivity.luaCallbackSuccess(AppActivity.tipsCallback, info);
        });
        dialog.show();
    });
	}

	/**
	 * Returns the versionName, or "unknow" when the package lookup fails.
	 */
	public static String GetVersionName(Activity act) {
		String versionName = "unknow";

		try {
			versionName = act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			Log.v("mylog", "e2 = " + e.toString());
		}

		return versionName;
	}

	/**
	 * Logs the operator code from PhoneInfo.getOperator and returns it unchanged.
	 */
	public static int GetCN_SimServiceType(Activity act) {
		int simCardType = PhoneInfo.getOperator(act);
		Log.v("mylog", "simCardType = " + simCardType);
		return simCardType;
	}
}
