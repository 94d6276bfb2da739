package de.prilania.fernrohr.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Only a dark scheme is defined. FernrohrTheme applies it regardless of the system's light or dark
 * setting.
 */
private val FernrohrDarkColors = darkColorScheme(
    primary = Color(0xFFC9A55A), onPrimary = Color(0xFF14110B),
    secondary = Color(0xFF5AD4E6),
    background = Color.Black, onBackground = Color(0xFFEAE7DF),
    surface = Color(0xFF0B0B0B), onSurface = Color(0xFFEAE7DF),
)

@Composable
fun FernrohrTheme(
    content: @Composable () -> Unit,
) {
    MaterialTheme(
        colorScheme = FernrohrDarkColors,
        content = content,
    )
}
