/*
 * Reports a connection whenever any network interface other than loopback is up, by walking the
 * platform's interface list.
 */
package lex.islamicmusic.biz;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Network checks.
 */
public final class NetworkUtil {

	private NetworkUtil() {
	}

	/**
	 * True when some network interface other than loopback is up.
	 */
	public static boolean hasConnection() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			// No interfaces at all count as no connection.
			if (interfaces == null) {
				return false;
			}
			while (interfaces.hasMoreElements()) {
				NetworkInterface ni = interfaces.nextElement();
				if (ni.isUp() && !ni.isLoopback()) {
					return true;
				}
			}
		} catch (SocketException e) {
			return false;
		}
		return false;
	}
}
