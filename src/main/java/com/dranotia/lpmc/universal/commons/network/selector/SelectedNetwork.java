/*
 * Carries selection settings into a NetworkSelector and receives the chosen interface, address,
 * MAC string and MTU back.
 */
package com.dranotia.lpmc.universal.commons.network.selector;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.List;

public class SelectedNetwork
{
	public InetAddress inetAddress = null;
	public String macAddress = null;
	public NetworkInterface networkInterface = null;
	/**
	 * Starts at 0 so any interface with a positive MTU can be chosen.
	 */
	public int highestMTU = 0;

	public boolean prioritizeVPN = false;
	public boolean filterAutoIPAddresses = true;
	public final List<String> includedSubnets = new ArrayList<>();
	public final List<String> excludedSubnets = new ArrayList<>();
	/**
	 * MTU a point to point (VPN) interface must exceed to be selected.
	 */
	public int vpnHighestMTU = 0;
}
