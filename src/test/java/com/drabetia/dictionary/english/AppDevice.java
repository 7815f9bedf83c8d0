package com.drabetia.dictionary.english;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** The test device: free storage, the app's static state cleared, and the app started as the launcher does. */
public class AppDevice {

    /** A device with free internal and external storage; SharedClass's handles from an earlier test are dropped. */
    public static void prepare() {
        // an earlier test's BravoDict is never destroyed: its start progress task may still poll a database file that
        // its copy is still writing and hold AsyncTask's serial executor; end it as onDestroy does
        BravoDict last = ReflectionHelpers.getStaticField(BravoDict.class, "activity");
        if (last != null && last.task != null) last.task.cancel(true);
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        int blocks = 1 << 20;
        ShadowStatFs.registerStats(Environment.getDataDirectory(), blocks, blocks, blocks);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks, blocks, blocks);
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getExternalFilesDir(null), blocks, blocks, blocks);
        // a device's networks have type names (Robolectric's have none; the ad code reads them): on Wi-Fi and mobile
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
            ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
            shadowOf(cm).setNetworkInfo(type, info);
            shadowOf(cm).setActiveNetworkInfo(info);
        }
        SharedClass.dbConnect = null;
        SharedClass.historyDB = null;
        SharedClass.biller = null;
        SharedClass.pro = false;
    }

    /** The same device with no free storage left for the dictionary. */
    public static void prepareWithoutRoom() {
        prepare();
        for (File dir : new File[]{Environment.getDataDirectory(), Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getExternalFilesDir(null)})
            ShadowStatFs.registerStats(dir, 0, 0, 0);
    }

    /** Starts BravoDict from the launcher intent and waits until the dictionary is installed and the main screen shows. */
    public static ActivityController<BravoDict> startApp() {
        prepare();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), BravoDict.class);
        final ActivityController<BravoDict> app = Robolectric.buildActivity(BravoDict.class, launch).setup();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return BravoDict.splash != null && BravoDict.splash.getVisibility() != View.VISIBLE
                        && SharedClass.dbConnect != null && SharedClass.dbConnect.checkDataBase();
            }
        });
        return app;
    }

    /** Runs the main looper, letting background threads work, until the condition holds (60 s at most). */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 60000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            shadowOf(Looper.getMainLooper()).idle();
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
