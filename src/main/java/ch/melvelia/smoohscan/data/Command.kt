/*
 * Marker interface with no members; the serializable command data classes implement it.
 */
package ch.melvelia.smoohscan.data

interface Command
