package de.prilania.fernrohr.ui.log

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Die einzelnen composable-Funktionen, die als Lambdas an andere
 * Composables übergeben werden.
 */
internal object ComposableSingletons_ScanMapKt {
  /**
   * Die einzelnen composable-Funktionen, die als Lambdas an andere
   * Composables übergeben werden.
   */
  internal val `lambda$784125223`: @Composable RowScope.() -> Unit = {
    Text(
      text = "Scan-Details öffnen",
    )
  }

  /**
   * Die einzelnen composable-Funktionen, die als Lambdas an andere
   * Composables übergeben werden.
   */
  internal val `lambda$-1697998297`: @Composable RowScope.() -> Unit = {
    Text(
      text = "© OpenStreetMap contributors",
    )
  }
}
