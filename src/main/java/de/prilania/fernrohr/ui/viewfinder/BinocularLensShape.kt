/*
 * Supplies a Compose Shape whose outline is the binocular lens path scaled to the laid-out size.
 */
package de.prilania.fernrohr.ui.viewfinder

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

internal object BinocularLensShape : Shape {
    /**
     * Ignores layout direction and density, so only width and height shape the outline.
     */
    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density,
    ): Outline = Outline.Generic(binocularLensPath(size.width, size.height))
}
