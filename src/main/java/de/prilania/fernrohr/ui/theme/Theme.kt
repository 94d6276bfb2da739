/*
 * Wraps content in a Material 3 theme that always uses one fixed dark color scheme, so the system
 * dark or light setting has no effect here.
 */
package de.prilania.fernrohr.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import de.prilania.fernrohr.ui.telescope.FernrohrBrass
import de.prilania.fernrohr.ui.telescope.FernrohrCyan
import de.prilania.fernrohr.ui.telescope.FernrohrSoftWhite

/**
 * Slots not set here, such as error or tertiary, keep the darkColorScheme defaults.
 */
private val FernrohrDarkColors = darkColorScheme(
    primary = FernrohrBrass, onPrimary = Color(0xFF14110B),
    secondary = FernrohrCyan,
    background = Color.Black, onBackground = FernrohrSoftWhite,
    surface = Color(0xFF0B0B0B), onSurface = FernrohrSoftWhite,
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
