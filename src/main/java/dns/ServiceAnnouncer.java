/*
 * Contract for starting, stopping and querying a network service announcement.
 */
package dns;

public interface ServiceAnnouncer {
	public Boolean registerService();
	public void unregisterService();
	public Boolean isRegistered();
	
}
