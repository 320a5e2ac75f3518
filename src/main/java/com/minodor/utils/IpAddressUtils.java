/*
 * Finds this host's IP address as a string by walking the network interfaces and returning the
 * first address that is neither loopback nor link-local. extractHostAddress then trims that text.
 * isIPv6 resolves a string with InetAddress.getByName and reports whether the result is an
 * Inet6Address.
 */
package com.minodor.utils;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Enumeration;

public class IpAddressUtils {

	/**
	 * 返回第一个既非回环地址也非链路本地地址的 ip，找不到时返回 null
	 */
	public static String getLocalIpAddress() {
		// Stays null and is returned when no address qualifies or any exception is thrown during
		// the walk.
		String result = null;
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en != null && en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& !inetAddress.isLinkLocalAddress()) {
						// Interface and address order decide the winner, so the result can be
						// either IPv4 or IPv6.
						return extractHostAddress(inetAddress
								.getHostAddress());
					}
				}
			}
		} catch (Exception e) {
			// do nothing
		}

		return result;
	}

	/**
	 * 删除ip地址中的不必要信息
	 */
	public static String extractHostAddress(String ipaddr) {
		if (ipaddr == null) {
			return null;
		}
		// shall remove all character after '/'
		int nLoc = ipaddr.indexOf("/");
		if (nLoc != -1) {
			ipaddr = ipaddr.substring(0, nLoc);
		}

		// in case of ipv6 like address,
		// shall remove all character after and include '%'
		nLoc = ipaddr.indexOf("%");
		if (nLoc != -1) {
			ipaddr = ipaddr.substring(0, nLoc);
		}

		return ipaddr;
	}

	public static boolean isIPv6(String ipAddress) {
		boolean isIPv6 = false;
		try {
			// A host name, not only a literal address, is accepted and may trigger a name lookup;
			// a string that cannot be resolved gives false.
			InetAddress addr = InetAddress.getByName(ipAddress);
			isIPv6 = addr instanceof Inet6Address;
		} catch (UnknownHostException e) {
			// do nothing
		}
		return isIPv6;
	}

	public static void main(String[] args) {
		System.out.println(getLocalIpAddress());
	}

}
