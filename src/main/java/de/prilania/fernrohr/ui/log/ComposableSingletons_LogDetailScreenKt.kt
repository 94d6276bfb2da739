package de.prilania.fernrohr.ui.log

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Die einzelnen composable-Funktionen, die als Lambdas an andere
 * Composables übergeben werden.
 */
internal object ComposableSingletons_LogDetailScreenKt {
  /**
   * Die einzelnen composable-Funktionen, die als Lambdas an andere
   * Composables übergeben werden.
   */
  internal val `lambda$-411352555`: @Composable RowScope.() -> Unit = {
    Text(
      text = "← Zurück zum Log",
    )
  }

  /**
   * Die einzelnen composable-Funktionen, die als Lambdas an andere
   * Composables übergeben werden.
   */
  internal val `lambda$415136256`: @Composable RowScope.() -> Unit = {
    Text(
      text = "Diesen Log-Eintrag löschen",
    )
  }

  /**
   * Die einzelnen composable-Funktionen, die als Lambdas an andere
   * Composables übergeben werden.
   */
  internal val `lambda$-1368489000`: @Composable RowScope.() -> Unit = {
    Text(
      text = "Löschen",
    )
  }

  /**
   * Die einzelnen composable-Funktionen, die als Lambdas an andere
   * Composables übergeben werden.
   */
  internal val `lambda$525844886`: @Composable RowScope.() -> Unit = {
    Text(
      text = "Abbrechen",
    )
  }

  /**
   * Die einzelnen composable-Funktionen, die als Lambdas an andere
   * Composables übergeben werden.
   */
  internal val `lambda$1472028529`: @Composable () -> Unit = {
    Text(
      text = "Eintrag löschen?",
    )
  }

  /**
   * Die einzelnen composable-Funktionen, die als Lambdas an andere
   * Composables übergeben werden.
   */
  internal val `lambda$-1875771824`: @Composable () -> Unit = {
    Text(
      text = "Dieser Scan wird dauerhaft aus dem lokalen Verlauf entfernt.",
    )
  }
}
