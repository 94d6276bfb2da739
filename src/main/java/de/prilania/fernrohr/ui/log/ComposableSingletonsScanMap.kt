package de.prilania.fernrohr.ui.log

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Die einzelnen composable-Funktionen, die als Lambdas an andere
 * Composables übergeben werden.
 */
internal object ComposableSingletonsScanMap {
  internal val openDetails: @Composable RowScope.() -> Unit = {
    Text(
      text = "Scan-Details öffnen",
    )
  }

  internal val osmAttribution: @Composable RowScope.() -> Unit = {
    Text(
      text = "© OpenStreetMap contributors",
    )
  }
}
