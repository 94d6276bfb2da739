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
internal object ComposableSingletonsLogScreen {
  internal val noScans: @Composable ColumnScope.() -> Unit = {
    Text(
        text = "Noch keine echten Scans gespeichert.",
        modifier = Modifier.padding(16.dp),
    )
  }

  internal val clearAll: @Composable RowScope.() -> Unit = {
    Text(
      text = "Gesamten Verlauf löschen",
    )
  }

  internal val clearConfirm: @Composable RowScope.() -> Unit = {
    Text(
      text = "Alles löschen",
    )
  }

  internal val clearCancel: @Composable RowScope.() -> Unit = {
    Text(
      text = "Abbrechen",
    )
  }

  internal val clearTitle: @Composable () -> Unit = {
    Text(
      text = "Scan-Verlauf löschen?",
    )
  }

  internal val clearText: @Composable () -> Unit = {
    Text(
      text = "Alle lokal gespeicherten Scans werden dauerhaft entfernt.",
    )
  }
}
