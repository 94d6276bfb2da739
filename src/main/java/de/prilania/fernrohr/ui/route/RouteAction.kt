/*
 * Shows a full-width route button labelled from the state, with an optional message below it. A
 * tap hands the state's request to onShowRoute.
 */
package de.prilania.fernrohr.ui.route

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import de.prilania.fernrohr.route.RouteActionState
import de.prilania.fernrohr.route.RouteRequest

@Composable
fun RouteAction(
    state: RouteActionState,
    modifier: Modifier = Modifier,
    onShowRoute: (RouteRequest) -> Unit,
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // The button is enabled only when the state allows it and a request is present.
        val buttonEnabled = state.enabled && state.request != null
        // The click handler reads the request again and does nothing if it is null.
        Button(
            onClick = { state.request?.let(onShowRoute) },
            modifier = Modifier.fillMaxWidth(),
            enabled = buttonEnabled,
        ) {
            Text(text = state.label)
        }

        // Shown below the button only when a message is present.
        state.unavailableMessage?.let { message ->
            Text(text = message)
        }
    }
}
