/*
 * Marker type for the entries that DispatchOwner.Dispatcher.deliver takes, possibly null.
 */
package app.handlers

interface DispatchEntry
