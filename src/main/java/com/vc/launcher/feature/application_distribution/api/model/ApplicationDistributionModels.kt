/*
 * Values the distribution card works with: its download phase, plus the catalog's sync status and
 * the installation status as the installer passes them on.
 */
package com.vc.launcher.feature.application_distribution.api.model

public sealed interface ApplicationDistributionDownloadState {
    public data object Idle : ApplicationDistributionDownloadState
    public data object ActiveDownload : ApplicationDistributionDownloadState
}

public enum class ApplicationDistributionSyncStatus { Idle, Checking, UpToDate, UpdateAvailable, Error }

public enum class ApplicationDistributionInstallationStatus { Installed, Missing, Unknown }
