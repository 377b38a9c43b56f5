/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.common.inet;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

public class IpAddress {

    /** The text form of an IPv4 or IPv6 address given as bytes. */
    public static String toString(byte[] address) {
        try {
            return InetAddress.getByAddress(address).getHostAddress();
        } catch (UnknownHostException e) {
            return null;
        }
    }

    /** Whether two addresses given as bytes are the same. */
    public static boolean equals(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }
}
