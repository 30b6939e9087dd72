package com.vc.launcher.feature.installer.impl.presentation.model

/**
 * Product policy for periodic polling: whether the installer's polling loops should run.
 */
internal class InstallerPeriodicPollingConfig(
    val enabled: Boolean,
)
