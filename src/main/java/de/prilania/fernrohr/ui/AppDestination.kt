/*
 * Defines three destinations, each with a display label and a symbol.
 */
package de.prilania.fernrohr.ui

enum class AppDestination(val label: String, val symbol: String) {
    TELESCOPE("Fernrohr", "◉"),
    LOG("Log", "≡"),
    INFO("Info", "ⓘ");

    companion object {
        /**
         * Maps an index by declaration order; any index outside 0..2, such as -1 or 3, falls back
         * to TELESCOPE.
         */
        fun fromIndex(index: Int): AppDestination =
            entries.getOrElse(index) { TELESCOPE }
    }
}
