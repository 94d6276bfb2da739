package de.prilania.fernrohr.route

/** Normalisiert Codes: getrimmt, in Großbuchstaben; leere Codes ergeben null. */
internal fun String?.normalizedCode(): String? =
    this?.trim()?.uppercase()?.takeIf { it.isNotBlank() }

/**
 * Normalisiert UN/LOCODEs auf das Format aus Ländercode und Kennung (fünf Zeichen). Damit sind
 * Vergleiche unabhängig von Groß-/Kleinschreibung und üblichen Trennzeichen.
 */
internal fun String?.normalizedLocode(): String? =
    this
        ?.trim()
        ?.uppercase()
        ?.filter { character -> character.isLetterOrDigit() }
        ?.takeIf { trimmed -> trimmed.length == 5 }
