package de.prilania.fernrohr.update

/**
 * For example, installed 42 and remote 42 gives UP_TO_DATE, while remote 43 gives AVAILABLE.
 */
enum class UpdateAvailability {
    /** The installed build is current or newer than the remote one. */
    UP_TO_DATE,

    /** The remote build is newer than the installed one. */
    AVAILABLE,
}

/**
 * Returns [UpdateAvailability.AVAILABLE] only when the remote build number is strictly greater
 * than the installed one.
 */
fun resolveUpdateAvailability(installedBuild: Long, remoteBuild: Long): UpdateAvailability =
    if (remoteBuild > installedBuild) UpdateAvailability.AVAILABLE else UpdateAvailability.UP_TO_DATE
