/*
 * Empty marker interface that the blob and device action classes implement.
 */
package ch.melvelia.smoohscan.redux

interface Action {
}
