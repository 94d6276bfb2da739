/*
 * An IllegalStateException subtype that carries only a message, used for maritime routing.
 */
package de.prilania.fernrohr.route

class MaritimeRoutingUnavailableException(message: String) : IllegalStateException(message)
