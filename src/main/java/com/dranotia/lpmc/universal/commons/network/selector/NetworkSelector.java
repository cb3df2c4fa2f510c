/*
 * Base for choosing a local network interface, with helpers shared by implementations. select
 * fills in and returns the given SelectedNetwork; getFirstInetAddress finds an IPv4 address, and
 * setSelectedMacAddress derives a MAC string once an interface has been chosen.
 */
package com.dranotia.lpmc.universal.commons.network.selector;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Iterator;

public abstract class NetworkSelector
{
	/**
	 * Method to select ideal network based on the settings provided in SelectedNetwork.
	 */
	abstract public SelectedNetwork select(SelectedNetwork selectedNetwork) throws SocketException;

	/**
	 * Returns the first IPv4 address in the interface's enumeration order, or null for a null
	 * interface or one with only IPv6 addresses.
	 */
	protected InetAddress getFirstInetAddress(NetworkInterface network){
		InetAddress firstInetAddress = null;
		if(network!=null) {
			network.getInetAddresses();
			Iterator<InetAddress> inetAddressIt = Collections.list(network.getInetAddresses()).iterator();
			while (inetAddressIt.hasNext()) {
				InetAddress inetAddress = inetAddressIt.next();
				if (inetAddress instanceof Inet4Address) {
					firstInetAddress = inetAddress;
					break;
				}
			}
		}
		return firstInetAddress;
	}

	/**
	 * Requires networkInterface already set; bytes 0x00, 0x1A, 0xFF become "00:1A:FF", and
	 * interfaces with no hardware address fall back to their display name.
	 */
	protected void setSelectedMacAddress(SelectedNetwork selectedNetwork) throws SocketException {
		byte[] hardwareAddress = selectedNetwork.networkInterface.getHardwareAddress();
		if (hardwareAddress != null) {
			String[] hexadecimal = new String[hardwareAddress.length];
			for (int i = 0; i < hardwareAddress.length; i++) {
				hexadecimal[i] = String.format("%02X", hardwareAddress[i]);
			}
			selectedNetwork.macAddress = String.join(":", hexadecimal);
		} else {
			selectedNetwork.macAddress = selectedNetwork.networkInterface.getDisplayName();
		}
	}
}
