package de.prilania.fernrohr.update

/**
 * Update metadata: version name, build number, APK location, optional SHA-256 checksum,
 * changelog and whether the release is signed.
 */
data class UpdateInfo(
    val version: String,
    val build: Long,
    val apkUrl: String,
    val sha256: String?,
    val changelog: String,
    val signed: Boolean,
)
