/*
 * Finds an IPv4 address for this device. It collects the addresses of every network interface that
 * is up and not loopback, then returns the first that is not a loopback address and whose text has
 * no colon. An empty string comes back when nothing matches or when listing interfaces throws
 * SocketException.
 */
package app.track.support;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.LinkedList;

public class LocalIpFinder {

    /**
     * try to get the local ip address.
     */
    public static String getLocalIpAddress() {
        try {
            final LinkedList<InetAddress> inetAddresses = new LinkedList<>();
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                final NetworkInterface intf = en.nextElement();
                if (!intf.isUp() || intf.isLoopback()) {
                    continue;
                }

                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    final InetAddress inetAddr = enumIpAddr.nextElement();
                    // addFirst reverses the enumeration order, so the last address of the last
                    // interface is tested first. For interfaces A then B, B's addresses are
                    // checked before A's.
                    inetAddresses.addFirst(inetAddr);
                }
            }

            for (InetAddress inetAddress : inetAddresses) {
                // This check still matters after the interface filter, because an interface that
                // is not loopback may still carry a loopback address.
                if (!inetAddress.isLoopbackAddress()) {
                    final String ipv4 = inetAddress.getHostAddress();
                    // skip IPv6 addresses
                    if (ipv4.indexOf(':') < 0) {
                        return ipv4;
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return "";
    }

}
