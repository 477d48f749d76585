/*
 * Builds a feedback email carrying OS, app version, brand and model details. When crash.log exists
 * in the cache directory it is attached, then a mail app is started, or a toast is shown when none
 * can handle the intent.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import app.ui.CustomToast;
import com.cydalin.screen.recorder.R;

import d.h.g.a.storage.StoragePaths;

import java.io.File;

public class FeedbackMailer {
    public static void sendFeedbackEmail(Context context) {
        String osVersion = SystemUtils.getOsVersion();
        String brand = SystemUtils.getBrand();
        String model = SystemUtils.getModel();
        // Produces text shaped like android:<os>-ver:<code>-<brand>:<model>, passed as the format
        // argument of the email_content string.
        String html = "android:" + osVersion + "-" + "ver:" + SystemUtils.getVersionCode() + "-" + brand + ":" + model;

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.fa_inside_email_address)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.fa_email_subject));
        emailIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.email_content, html));

        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        emailIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The mailto selector limits the chooser to email apps, while the ACTION_SEND intent
        // carries the extras and the attachment.
        emailIntent.setSelector(intent);

        File file = new File(StoragePaths.getCacheDir().getPath(), "crash.log");

        if (file.exists()) {
            Uri uri = null;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // From Android N on, a content URI from FileProvider is used instead of a file
                    // URI; the authority must match a provider declared as packageName +
                    // ".fileProvider".
                    uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
                } else {
                    uri = Uri.fromFile(file);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // If creating the URI failed, uri is still null and a null stream extra is added.
            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
        }

        // Checking resolveActivity first avoids starting an intent that no installed app can
        // handle.
        if (emailIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(emailIntent);
        } else {
            CustomToast.showMessage(context, R.string.no_email);
        }
    }
}
