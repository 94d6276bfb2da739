package de.prilania.fernrohr.ui.log

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Die einzelnen composable-Funktionen, die als Lambdas an andere
 * Composables übergeben werden.
 */
internal object ComposableSingletonsLogDetailScreen {
  internal val backToLog: @Composable RowScope.() -> Unit = {
    Text(
      text = "← Zurück zum Log",
    )
  }

  internal val deleteEntry: @Composable RowScope.() -> Unit = {
    Text(
      text = "Diesen Log-Eintrag löschen",
    )
  }

  internal val deleteConfirm: @Composable RowScope.() -> Unit = {
    Text(
      text = "Löschen",
    )
  }

  internal val deleteCancel: @Composable RowScope.() -> Unit = {
    Text(
      text = "Abbrechen",
    )
  }

  internal val deleteTitle: @Composable () -> Unit = {
    Text(
      text = "Eintrag löschen?",
    )
  }

  internal val deleteText: @Composable () -> Unit = {
    Text(
      text = "Dieser Scan wird dauerhaft aus dem lokalen Verlauf entfernt.",
    )
  }
}
