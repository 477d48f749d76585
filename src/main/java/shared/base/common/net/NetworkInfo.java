package shared.base.common.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import app.track.support.LocalIpFinder;

/** Network facts for the analytics profile: the local IP and whether the active network is Wi-Fi. */
public final class NetworkInfo {
    private NetworkInfo() {
    }

    public static String getIpAddress() {
        return LocalIpFinder.getLocalIpAddress();
    }

    public static boolean getWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }
}
