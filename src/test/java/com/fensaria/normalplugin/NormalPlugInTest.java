/*
 * Robolectric tests for the save-file helpers in NormalPlugIn and for the customer-service mail.
 * The first test writes files into the app's files directory, backs them up to public external
 * storage (only while storage is mounted), reads them back, and restores them over the local
 * copies. The second test checks the subject, body and zipped attachments of the chooser intent
 * each mail variant starts, and that no mail starts without a network.
 */
package com.fensaria.normalplugin;

import static org.cocos2dx.cpp.Host.launch;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NormalPlugInTest {
    private static void save(AppActivity activity, String name, String text) throws Exception {
        // Writes a save file straight into the internal files directory, so the plug-in sees it
        // the way it would see the game's own saves.
        Files.writeString(new File(activity.getFilesDir(), name).toPath(), text);
    }

    @Test
    public void saveBackupAndRestore() throws Exception {
        AppActivity activity = launch().get();
        assertEquals(activity.getFilesDir().getPath(), NormalPlugIn.InternalWritePath(activity));
        save(activity, "_0", "level 3");
        save(activity, "OwnItems.dat", "items");
        // While storage is unmounted, SaveDataToSDCard writes nothing, so reading the backup back
        // gives null.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        NormalPlugIn.SaveDataToSDCard(activity);
        assertNull(NormalPlugIn.GetDataFromSDCard(activity, "_0"));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        NormalPlugIn.SaveDataToSDCard(activity);
        // Backups go to the public directory "backup/com.fensaria.fish" in external storage, under
        // the same file names.
        File backup = Environment.getExternalStoragePublicDirectory("backup/com.fensaria.fish");
        assertEquals("items", Files.readString(new File(backup, "OwnItems.dat").toPath()));
        assertEquals("level 3", NormalPlugIn.GetDataFromSDCard(activity, "_0"));
        // The save must also leave the progress dialog closed.
        assertFalse(NormalPlugIn.mProgressDialog.isShowing());

        // The local file is changed to "level 1" first, so that "level 3" afterwards can only have
        // come from the backup.
        save(activity, "_0", "level 1");
        NormalPlugIn.CopySDFileToAPKFilesDir(activity, "_0");
        assertEquals("level 3", Files.readString(new File(activity.getFilesDir(), "_0").toPath()));
        // Asking to restore a name that has no backup must not create an empty local file.
        NormalPlugIn.CopySDFileToAPKFilesDir(activity, "_9");
        assertFalse(new File(activity.getFilesDir(), "_9").exists());
    }

    private static List<String> zipped(Intent mail) throws Exception {
        List<String> names = new ArrayList<>();
        // The attachment is a file Uri in EXTRA_STREAM, and its path is opened as a zip so the
        // entry names can be listed.
        try (ZipFile zip = new ZipFile(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath())) {
            for (ZipEntry e : java.util.Collections.list(zip.entries())) names.add(e.getName());
        }
        return names;
    }

    private static Intent mail(AppActivity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Each mail is started as a chooser, and the actual send intent is wrapped in its
        // EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void customerServiceMail() throws Exception {
        AppActivity activity = launch().get();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        save(activity, "_0", "a");
        save(activity, "_Pay", "p");

        // With true, the subject is in traditional script and only "_0" is zipped. The body
        // carries the version details and ends with the UID line followed by the report text.
        NormalPlugIn.IWantSendMail(activity, "uid7", true, "r1");
        Intent mail = mail(activity);
        assertEquals("開心補魚客服回報", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("versionCode:104  VersionName: 4.8.8"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("UID:uid7\nr1"));
        assertEquals(List.of("_0"), zipped(mail));

        // With false, the subject is in simplified script and "_Pay" is zipped as well.
        NormalPlugIn.IWantSendMail(activity, "uid7", false, "r1");
        mail = mail(activity);
        assertEquals("开心补鱼客服回报", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(List.of("_0", "_Pay"), zipped(mail));

        NormalPlugIn.IWantSendMail_CN(activity, "uid7", "r2");
        mail = mail(activity);
        assertEquals("客服回报", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("PackageName:com.fensaria.fish(versionCode:104"));
        assertEquals(List.of("_0", "_Pay"), zipped(mail));

        // The Ex variant takes the subject as given and joins head and tail with a newline for the
        // body.
        NormalPlugIn.IWantSendMailEx(activity, "uid7", false, "title", "head", "tail");
        mail = mail(activity);
        assertEquals("title", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("head\ntail", mail.getStringExtra(Intent.EXTRA_TEXT));

        // Once there is no active network, none of the three mail calls starts any activity.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        NormalPlugIn.IWantSendMail(activity, "uid7", true, "r1");
        NormalPlugIn.IWantSendMailEx(activity, "uid7", true, "t", "h", "t");
        NormalPlugIn.IWantSendMail_CN(activity, "uid7", "r2");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
