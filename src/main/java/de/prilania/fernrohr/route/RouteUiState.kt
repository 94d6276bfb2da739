/*
 * The states of the route view, where an error's reason defaults to ROUTE_CALCULATION_FAILED.
 */
package de.prilania.fernrohr.route

sealed interface RouteUiState {
    data object Hidden : RouteUiState
    data object Loading : RouteUiState
    data class Ready(val route: RouteDisplayData) : RouteUiState
    data class Error(
        val message: String,
        val reason: RouteUnavailableReason = RouteUnavailableReason.ROUTE_CALCULATION_FAILED,
    ) : RouteUiState
}
