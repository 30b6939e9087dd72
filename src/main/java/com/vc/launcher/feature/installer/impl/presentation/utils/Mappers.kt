/*
 * Combines the release catalog, installation status and application distribution states into one
 * InstallerPresentationSnapshot for the installer UI. The main mapper computes the workspace busy
 * flag once and reuses it. It masks a catalog error as checking while a download runs. The two
 * extension mappers then turn catalog status and the installed descriptor into their
 * distribution-aligned enums.
 */
package com.vc.launcher.feature.installer.impl.presentation.utils

import com.vc.launcher.feature.application_distribution.api.container.ApplicationDistributionState
import com.vc.launcher.feature.application_distribution.api.model.ApplicationDistributionDownloadState
import com.vc.launcher.feature.application_distribution.api.model.ApplicationDistributionInstallationStatus
import com.vc.launcher.feature.application_distribution.api.model.ApplicationDistributionSyncStatus
import com.vc.launcher.feature.application_distribution.api.utils.isInstallerWorkspaceArtifactFlowBusy
import com.vc.launcher.feature.installation_status.api.container.InstallationStatusState
import com.vc.launcher.feature.installation_status.api.model.InstalledApplicationDescriptor
import com.vc.launcher.feature.installer.impl.presentation.model.InstallerPresentationSnapshot
import com.vc.launcher.feature.release_catalog.api.container.ReleaseCatalogState
import com.vc.launcher.feature.release_catalog.api.model.ReleaseCatalogStatus

/**
 * Pure function of its three inputs: the same states always give an equal snapshot, because the
 * result is a data class.
 */
internal fun mapToInstallerPresentationSnapshot(
    releaseCatalogState: ReleaseCatalogState,
    installationState: InstallationStatusState,
    applicationDistributionState: ApplicationDistributionState,
): InstallerPresentationSnapshot {
    // Stored once because it feeds both the snapshot's busy flag and the launch gate below.
    val installerWorkspaceArtifactFlowBusy = applicationDistributionState.isInstallerWorkspaceArtifactFlowBusy()
    // While a download is active, a catalog error is shown as still checking.
    val releaseCatalogStatusForSyncPill =
        if (
            applicationDistributionState.download is ApplicationDistributionDownloadState.ActiveDownload &&
            releaseCatalogState.status == ReleaseCatalogStatus.Error
        ) {
            // For example, download ActiveDownload plus catalog Error makes the pill status
            // Checking, so the sync status maps to Checking instead of Error.
            ReleaseCatalogStatus.Checking
        } else {
            releaseCatalogState.status
        }
    // Reads the unmasked catalog status, so an Error shown as Checking does not by itself turn off
    // launch interaction here.
    val syncChecking = releaseCatalogState.status == ReleaseCatalogStatus.Checking
    // hasRemoteRevision is true when either revision is set, so a local revision with no remote
    // one still counts.
    return InstallerPresentationSnapshot(
        applicationDistributionSyncStatus = releaseCatalogStatusForSyncPill.toApplicationDistributionSyncStatus(),
        hasRemoteRevision = releaseCatalogState.remoteRevision != null ||
            releaseCatalogState.localRevision != null,
        applicationDistributionInstallationStatus = installationState
            .installedApplication
            .toApplicationDistributionInstallationStatus(),
        installerWorkspaceArtifactFlowBusy = installerWorkspaceArtifactFlowBusy,
        launchInteractionEnabled = !syncChecking &&
            !installerWorkspaceArtifactFlowBusy,
    )
}

/**
 * One-to-one mapping; because the when is exhaustive, adding a catalog status stops compilation
 * until it is mapped here.
 */
internal fun ReleaseCatalogStatus.toApplicationDistributionSyncStatus(): ApplicationDistributionSyncStatus {
    return when (this) {
        ReleaseCatalogStatus.Idle -> ApplicationDistributionSyncStatus.Idle
        ReleaseCatalogStatus.Checking -> ApplicationDistributionSyncStatus.Checking
        ReleaseCatalogStatus.UpToDate -> ApplicationDistributionSyncStatus.UpToDate
        ReleaseCatalogStatus.UpdateAvailable -> ApplicationDistributionSyncStatus.UpdateAvailable
        ReleaseCatalogStatus.Error -> ApplicationDistributionSyncStatus.Error
    }
}

/**
 * Maps each descriptor subtype to the installation status enum constant of the same name.
 */
internal fun InstalledApplicationDescriptor.toApplicationDistributionInstallationStatus(): ApplicationDistributionInstallationStatus {
    return when (this) {
        is InstalledApplicationDescriptor.Installed -> ApplicationDistributionInstallationStatus.Installed
        is InstalledApplicationDescriptor.Missing -> ApplicationDistributionInstallationStatus.Missing
        is InstalledApplicationDescriptor.Unknown -> ApplicationDistributionInstallationStatus.Unknown
    }
}
