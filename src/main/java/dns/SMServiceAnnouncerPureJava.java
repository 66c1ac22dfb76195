/*
 * Advertises one JmDNS service per non-loopback IPv4 address on the host's interfaces, keeping
 * each instance and address so unregisterService can unregister, close and reset them all. Calling
 * registerService again without unregistering adds more instances and addresses to the lists.
 */
package dns;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

public class SMServiceAnnouncerPureJava implements ServiceAnnouncer {
	private String aHostname;
	private int aPort;
	private String dnsRegisterName = "_smoohsmartscan._tcp.local.";
	private List<JmDNS> allJmDNS = new ArrayList<JmDNS>();
	private Boolean registered = false;
	private List<String> usedIPs = new ArrayList<String>();
	
	public SMServiceAnnouncerPureJava(String aHostname, int aPort) {
		this.aHostname = aHostname;
		this.aPort = aPort;
	}
	
	@Override
	public Boolean registerService() {
		JmDNS jmdns;
		try {
			List<Inet4Address> addresses = getInet4Addresses();
			// Suffix that gives each address a distinct instance name: with two addresses and
			// hostname "scan", the names are scan0 and scan1.
			int i = 0;
			for(Inet4Address inet : addresses) {
				// Recorded before JmDNS.create, so an address whose creation throws still appears
				// in getIP.
				this.usedIPs.add(inet.getHostAddress());
				jmdns = JmDNS.create(inet);
			    ServiceInfo pairService = ServiceInfo.create(dnsRegisterName,aHostname + i, aPort, "smooscan service");
				// Listed before registering, so unregisterService closes it even if registering fails.
				this.allJmDNS.add(jmdns);
				jmdns.registerService(pairService);
				i++;
			}

			// Set even when no addresses are found, so isRegistered can be true with nothing
			// announced.
			this.registered = true;
		} catch (IOException e1) {
			this.registered = false;
		}
		
		return this.registered;
	}

	private static List<Inet4Address> getInet4Addresses() throws SocketException {
		List<Inet4Address> ret = new ArrayList<Inet4Address>();
		    Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
		    for (NetworkInterface netint : Collections.list(nets)){
		       Enumeration<InetAddress> inetAddresses = netint.getInetAddresses();
		       for (InetAddress inetAddress : Collections.list(inetAddresses)) {
		    	  if (inetAddress instanceof Inet4Address && ! inetAddress.isLoopbackAddress()) {
		             ret.add((Inet4Address)inetAddress);
		          }
		       }
		    }
		return ret;
	}
	
	@Override
	public void unregisterService() {
		
		for(JmDNS jmdns : this.allJmDNS) {
			jmdns.unregisterAllServices();
			try {
				jmdns.close();
			} catch (IOException e) {
				// The failure is only printed; the remaining instances are still closed.
				System.out.println("Cant unregister Pure Java DNS");
			}
		}
		this.allJmDNS = new ArrayList<JmDNS>();
		this.usedIPs = new ArrayList<String>();
		this.registered = false;
		
	}

	@Override
	public Boolean isRegistered() {
		return this.registered;
	}
	
	public int getPort() {
		return this.aPort;
	}
	
	/**
	 * Returns the live list, which unregisterService replaces with a new empty one.
	 */
	public List<String> getIP() {
		return this.usedIPs;
	}

}
