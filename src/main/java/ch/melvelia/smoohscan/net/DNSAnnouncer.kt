/*
 * Wraps SMServiceAnnouncerPureJava to announce a service named "smoohscan" on a given port. start
 * creates and registers a new announcer, stop unregisters it, and port and ip read from the
 * current one.
 */
package ch.melvelia.smoohscan.net

import dns.SMServiceAnnouncerPureJava

class DNSAnnouncer {
    private var dnsService: SMServiceAnnouncerPureJava? = null

    /**
     * Reads 0, and ip an empty list, until start has created an announcer.
     */
    val port: Int
        get() = dnsService?.port ?: 0

    val ip: List<String>
        get() = dnsService?.getIP() ?: emptyList()

    fun start(port: Int) {
        val success = registerPureJavaDNS(port)
        if (!success) {
            println("Could not start DNS")
        }
    }

    fun stop() {
        dnsService?.unregisterService()
    }

    private fun registerPureJavaDNS(port: Int): Boolean {
        dnsService = SMServiceAnnouncerPureJava("smoohscan", port)
        return dnsService?.registerService() ?: false
    }
}
