/*
 * Picks the local interface to report by scanning every interface once. Loopback, down and
 * IPv4-less interfaces are skipped; with prioritizeVPN set, the first remaining point-to-point
 * interface ends the scan. Otherwise link-local, excluded and non-included addresses are filtered,
 * and among the rest the highest MTU wins. Results are written into the caller's SelectedNetwork,
 * so its highestMTU and chosen fields must be reset beforehand.
 */
package com.dranotia.lpmc.universal.commons.network.selector;

import inet.ipaddr.IPAddressString;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NetworkSelectorImpl extends NetworkSelector
{
	private final Logger logger = LogManager.getLogger(NetworkSelectorImpl.class);
	@Override
	public SelectedNetwork select(SelectedNetwork selectedNetwork) throws SocketException
	{
		setupSelectedNetwork(selectedNetwork);
		if (selectedNetwork.networkInterface == null)
		{
			logger.debug("Failed to refresh network: No Network Interface exists");
		}
		return selectedNetwork;
	}


	private void setupSelectedNetwork(SelectedNetwork selectedNetwork) throws SocketException
	{
		Enumeration<NetworkInterface> interfaces = null;
		// do not set the selectedNetwork value excludedSubnets and includedSubnets in this method
		interfaces = NetworkInterface.getNetworkInterfaces();
		while (interfaces.hasMoreElements())
		{
			NetworkInterface network = interfaces.nextElement();
			if (network.isLoopback() || !network.isUp())
				continue;

			InetAddress inetAddress = getFirstInetAddress(network);
			if (inetAddress == null)
			{
				continue;
			}

			// The loop stops at the first such interface whether or not its MTU gets it selected.
			if (selectedNetwork.prioritizeVPN && network.isPointToPoint())
			{
				// A point to point connection is set as vpn
				setFastestNetwork(network, selectedNetwork, inetAddress, true);
				break;
			}

			if (inetAddress.isLinkLocalAddress() && selectedNetwork.filterAutoIPAddresses)
			{
				continue;
			}

			if(isIpInSubnet(inetAddress, selectedNetwork.excludedSubnets))
			{
				continue;
			}

			// An empty includedSubnets list matches nothing, so this filter applies only when
			// subnets are listed.
			if(!isIpInSubnet(inetAddress, selectedNetwork.includedSubnets))
			{
				if(!selectedNetwork.includedSubnets.isEmpty())
				{
					continue;
				}
			}

			setFastestNetwork(network, selectedNetwork, inetAddress, false);
		}
	}

	/**
	 * Each entry is parsed as an address or CIDR subnet; an empty list gives false, and entries
	 * that cover exactly one address are logged as warnings.
	 */
	private boolean isIpInSubnet(InetAddress inetAddress, List<String> subnetsToCompare) {
		IPAddressString ipAddressString = new IPAddressString(inetAddress.getHostAddress());
		return subnetsToCompare.stream()
				.map(IPAddressString::new)
				.anyMatch(ipString -> {
					if (ipString.getAddress() != null && ipString.getAddress().getCount().equals(BigInteger.ONE)) {
						logger.warn("Subnet represents a single ip {}", ipString.getAddress().toSubnetString());
					}
					return ipString.contains(ipAddressString);
				});
	}

	private void setFastestNetwork(NetworkInterface network, SelectedNetwork selectedNetwork, InetAddress inetAddress, boolean isVPN) throws SocketException
	{
		int currentMtu = network.getMTU();
		// Strict comparison keeps the earlier interface on ties: MTUs 1500, 9000 and 9000 select
		// the first 9000. A VPN interface also qualifies when its MTU exceeds vpnHighestMTU.
		if (currentMtu > selectedNetwork.highestMTU || (isVPN && currentMtu > selectedNetwork.vpnHighestMTU))
		{
			selectedNetwork.highestMTU = currentMtu;
			selectedNetwork.networkInterface = network;
			selectedNetwork.inetAddress = inetAddress;
			setSelectedMacAddress(selectedNetwork);
		}
	}
}
