/*
 * Static sharing helpers. One checks through PackageManager whether a package is installed. The
 * other builds a chooser Intent that sends a video file as a stream extra, optionally limited to
 * one target package. The application context comes from AppDelegate.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import app.core.AppDelegate;

import java.io.File;

public class ShareUtils {

    public static boolean isPackageInstalled(String packagename) {
        if (packagename == null || packagename.isEmpty()) {
        }

        PackageInfo packageInfo = null;
        try {
            // The result is true only when PackageManager returns info. A NameNotFoundException is
            // printed and leads to false.
            packageInfo = AppDelegate.getInstance().getApplication().getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }


    public static Intent createVideoShareIntent(String videoPath, String packageName, String title) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        if (!TextUtils.isEmpty(videoPath)) {
            File shareFile = new File(videoPath);
            Uri contentUri = null;
            // From API 24 a FileProvider URI is used, with an authority of package name plus
            // ".fileProvider" that must match the manifest provider. If that lookup throws,
            // contentUri stays null and a null stream extra is attached.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                try {
                    Context context = AppDelegate.getInstance().getContext();
                    contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", shareFile);
                } catch (Exception el) {
                    Log.e("ShareUtils", el.getMessage());
                }
            } else {
                contentUri = Uri.fromFile(shareFile);
            }
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        }
        // packageName must not be null. An empty string leaves the chooser open to every app that
        // handles video sends.
        if (!packageName.isEmpty()) {
            shareIntent.setPackage(packageName);
        }
        return Intent.createChooser(shareIntent, title);
    }


}
