/*
 * Describes one downloadable APK build; the sha256 and size fields may be null.
 */
package ru.garlevel.dzin.update

data class VersionInfo(
    val versionCode: Int,
    val versionName: String,
    val apkUrl: String,
    val sha256: String?,
    val size: Long?
)
