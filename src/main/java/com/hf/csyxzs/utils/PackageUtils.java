/*
 * Hands package work to the system by starting activities: the installer through a file URI with
 * the APK MIME type, the uninstall screen through a package: URI, or the app's launcher entry.
 * Every started intent carries FLAG_ACTIVITY_NEW_TASK, so a non-activity context can start it.
 * isInstalled asks the package manager directly and starts nothing.
 */
package com.hf.csyxzs.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.hf.csyxzs.bean.App;

import java.io.File;

/**
 * Install, uninstall and open apps through the system.
 */
public class PackageUtils {

    public static void installPackage(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Installs the app's downloaded file; nothing happens without an app.
     */
    public static void installPackage(Context context, App app) {
        if (app != null) {
            // The path is the download directory, a separator and the file name, for example
            // /sdcard/dl plus / plus game.apk.
            installPackage(context, app.getFileDirectory() + File.separator + app.getFileName());
        }
    }

    public static void uninstallPackage(Context context, String packageName) {
        // The package: scheme with the package name is how ACTION_DELETE knows which app to
        // remove.
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startPackage(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // A package without a launcher activity gives null, and then nothing is started.
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            // Flags of 0 ask for no extra details; only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // The package manager throws when no package of that name is known, which counts as
            // not installed.
            return false;
        }
    }
}
