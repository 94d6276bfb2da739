package de.prilania.fernrohr.ui.log

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Die einzelnen composable-Funktionen, die als Lambdas an andere
 * Composables übergeben werden.
 */
internal object ComposableSingletons_LogScreenKt {
  /**
   * Die einzelnen composable-Funktionen, die als Lambdas an andere
   * Composables übergeben werden.
   */
  internal val `lambda$-706041104`: @Composable ColumnScope.() -> Unit = {
    Text(
        text = "Noch keine echten Scans gespeichert.",
        modifier = Modifier.padding(16.dp),
    )
  }

  /**
   * Die einzelnen composable-Funktionen, die als Lambdas an andere
   * Composables übergeben werden.
   */
  internal val `lambda$-1338330999`: @Composable RowScope.() -> Unit = {
    Text(
      text = "Gesamten Verlauf löschen",
    )
  }

  /**
   * Die einzelnen composable-Funktionen, die als Lambdas an andere
   * Composables übergeben werden.
   */
  internal val `lambda$846873053`: @Composable RowScope.() -> Unit = {
    Text(
      text = "Alles löschen",
    )
  }

  /**
   * Die einzelnen composable-Funktionen, die als Lambdas an andere
   * Composables übergeben werden.
   */
  internal val `lambda$-2049140641`: @Composable RowScope.() -> Unit = {
    Text(
      text = "Abbrechen",
    )
  }

  /**
   * Die einzelnen composable-Funktionen, die als Lambdas an andere
   * Composables übergeben werden.
   */
  internal val `lambda$222199076`: @Composable () -> Unit = {
    Text(
      text = "Scan-Verlauf löschen?",
    )
  }

  /**
   * Die einzelnen composable-Funktionen, die als Lambdas an andere
   * Composables übergeben werden.
   */
  internal val `lambda$-1225807771`: @Composable () -> Unit = {
    Text(
      text = "Alle lokal gespeicherten Scans werden dauerhaft entfernt.",
    )
  }
}
