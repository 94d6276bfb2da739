/*
 * Location permission granted, ordered from none to precise.
 */
package de.prilania.fernrohr.location

enum class LocationPermissionLevel { NONE, APPROXIMATE, PRECISE }
