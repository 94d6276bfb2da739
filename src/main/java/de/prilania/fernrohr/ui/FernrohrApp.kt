/*
 * Root composable that draws a bottom navigation bar and switches the content area between the
 * telescope, log and info screens. Two pieces of remembered state drive it: the selected
 * destination, written by the bar, and an optional scan id, written by the log list and detail
 * callbacks. The prerequisite state, lifecycle owner, repository, zoom controller and the two
 * callbacks are not read here; they are only forwarded to the child screens.
 */
package de.prilania.fernrohr.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.LifecycleOwner

import de.prilania.fernrohr.data.scan.ScanRepository
import de.prilania.fernrohr.prerequisite.AppPrerequisiteState
import de.prilania.fernrohr.ui.info.InfoScreen
import de.prilania.fernrohr.ui.log.LogDetailScreen
import de.prilania.fernrohr.ui.log.LogScreen
import de.prilania.fernrohr.ui.telescope.FernrohrBrass
import de.prilania.fernrohr.ui.telescope.FernrohrCyan
import de.prilania.fernrohr.ui.telescope.TelescopeScreen
import de.prilania.fernrohr.ui.viewfinder.VolumeZoomController

/**
 * The telescope screen receives all six inputs, the log screens share only the repository and
 * lifecycle owner, and the info screen takes none.
 */
@Composable
fun FernrohrApp(
    prerequisiteState: AppPrerequisiteState,
    lifecycleOwner: LifecycleOwner,
    scanRepository: ScanRepository,
    volumeZoomController: VolumeZoomController,
    onRequestPermissions: () -> Unit,
    onOpenLocationSettings: () -> Unit,
) {
    // Held with remember rather than rememberSaveable, so the app starts on TELESCOPE with no scan
    // open whenever this composition is created afresh, such as after the activity is recreated.
    var selectedDestination by remember { mutableStateOf(AppDestination.TELESCOPE) }
    // A null value shows the log list; any non-null value shows the detail for that scan id.
    var selectedLogId by remember { mutableStateOf<Long?>(null) }

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        bottomBar = {
            NavigationBar(containerColor = Color(0xFF080808)) {
                // Tabs appear in the declaration order of AppDestination, and each entry supplies
                // its own symbol and label text.
                AppDestination.entries.forEach { destination ->
                    NavigationBarItem(
                        selected = selectedDestination == destination,
                        onClick = {
                            selectedDestination = destination
                            // Leaving the log tab closes any open scan detail
                            if (destination != AppDestination.LOG) {
                                selectedLogId = null
                            }
                        },
                        icon = { Text(destination.symbol) },
                        label = { Text(destination.label) },
                        colors = NavigationBarItemDefaults.colors(
                            selectedIconColor = FernrohrCyan,
                            selectedTextColor = FernrohrBrass,
                            indicatorColor = Color(0xFF201B10),
                            unselectedIconColor = Color(0xFF8A8A8A),
                            unselectedTextColor = Color(0xFF8A8A8A),
                        ),
                    )
                }
            }
        },
        containerColor = Color.Black,
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
        ) {
            // Because this when covers an enum, the compiler demands a branch here for every new
            // AppDestination entry.
            when (selectedDestination) {
                AppDestination.TELESCOPE -> {
                    TelescopeScreen(
                        state = prerequisiteState,
                        lifecycleOwner = lifecycleOwner,
                        scanRepository = scanRepository,
                        volumeZoomController = volumeZoomController,
                        onRequestPermissions = onRequestPermissions,
                        onOpenLocationSettings = onOpenLocationSettings,
                    )
                }

                AppDestination.LOG -> {
                    // Copying the delegated state into a local val lets the null check smart-cast
                    // it to Long, which the by-delegated variable itself does not allow.
                    val openLogId = selectedLogId
                    if (openLogId == null) {
                        // Storing the tapped id triggers recomposition, and this branch then takes
                        // the else path and shows that scan's detail.
                        LogScreen(
                            scanRepository = scanRepository,
                            lifecycleOwner = lifecycleOwner,
                            onOpenScan = { selectedLogId = it },
                        )
                    } else {
                        // The detail replaces the list until onBack clears the id or another
                        // tab is chosen.
                        LogDetailScreen(
                            repository = scanRepository,
                            scanId = openLogId,
                            lifecycleOwner = lifecycleOwner,
                            onBack = { selectedLogId = null },
                        )
                    }
                }

                AppDestination.INFO -> {
                    InfoScreen()
                }
            }
        }
    }
}
