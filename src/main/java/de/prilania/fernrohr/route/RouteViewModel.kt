/*
 * Holds the route screen state and loads a route request through the repository in the view model
 * scope. open moves the state to Loading and then to Ready or Error from the repository's Result.
 * close cancels the running load and hides the route.
 */
package de.prilania.fernrohr.route

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class RouteViewModel(
    private val routeRepository: RouteRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow<RouteUiState>(RouteUiState.Hidden)
    val uiState: StateFlow<RouteUiState> = _uiState.asStateFlow()
    private var loadJob: Job? = null

    fun open(request: RouteRequest) {
        // A second open while loading is ignored, so the first request's result is the one shown.
        if (_uiState.value is RouteUiState.Loading) return
        _uiState.value = RouteUiState.Loading
        loadJob = viewModelScope.launch {
            // Only MaritimeRoutingUnavailableException maps to ROUTING_UNAVAILABLE and every other
            // failure to ROUTE_CALCULATION_FAILED; a null message gets a fixed German text.
            _uiState.value = routeRepository.load(request)
                .fold(
                    onSuccess = RouteUiState::Ready,
                    onFailure = { error ->
                        RouteUiState.Error(
                            message = error.message ?: "Route konnte nicht geladen werden.",
                            reason = when (error) {
                                is MaritimeRoutingUnavailableException -> RouteUnavailableReason.ROUTING_UNAVAILABLE
                                else -> RouteUnavailableReason.ROUTE_CALCULATION_FAILED
                            },
                        )
                    },
                )
        }
    }

    fun close() {
        // A running load is cancelled, so its result cannot bring the closed route back.
        loadJob?.cancel()
        _uiState.value = RouteUiState.Hidden
    }
}
