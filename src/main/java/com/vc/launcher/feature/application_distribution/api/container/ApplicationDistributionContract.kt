/*
 * Defines the distribution card's contract: its state holds only the download phase, intents carry
 * user clicks as well as facts the installer passes on from the other cards, and actions ask the
 * host to open the dialog, to show or dismiss the snackbar, or to refresh the catalog. In the
 * component tests, confirming the dialog sends ProceedWithApplicationDownload and then
 * HostTerminationConfirmationDismissed.
 */
package com.vc.launcher.feature.application_distribution.api.container

import com.vc.launcher.feature.application_distribution.api.model.ApplicationDistributionDownloadState
import com.vc.launcher.feature.application_distribution.api.model.ApplicationDistributionInstallationStatus
import com.vc.launcher.feature.application_distribution.api.model.ApplicationDistributionSyncStatus
import com.vc.launcher.ui.text.UiText
import pro.respawn.flowmvi.api.MVIAction
import pro.respawn.flowmvi.api.MVIIntent
import pro.respawn.flowmvi.api.MVIState

public data class ApplicationDistributionState(
    val download: ApplicationDistributionDownloadState = ApplicationDistributionDownloadState.Idle,
) : MVIState

public sealed interface ApplicationDistributionIntent : MVIIntent {
    public data object PrimaryActionClick : ApplicationDistributionIntent
    public data object ProceedWithApplicationDownload : ApplicationDistributionIntent
    public data object HostTerminationConfirmationDismissed : ApplicationDistributionIntent
    /**
     * The installer sends this once for each distinct snapshot, just before
     * InstallationStatusChanged. hasRemoteRevision is true once the catalog has a remote revision.
     */
    public data class SyncStatusChanged(
        val status: ApplicationDistributionSyncStatus,
        val hasRemoteRevision: Boolean,
    ) : ApplicationDistributionIntent
    public data class InstallationStatusChanged(val status: ApplicationDistributionInstallationStatus) :
        ApplicationDistributionIntent
}

public sealed interface ApplicationDistributionAction : MVIAction {
    public data object ShowInstallerConfirmationDialog : ApplicationDistributionAction
    /**
     * The host shows this message with a Retry button whose click sends PrimaryActionClick back.
     */
    public data class ShowDownloadErrorSnackbar(val message: UiText) : ApplicationDistributionAction
    public data class ShowMessage(val message: UiText) : ApplicationDistributionAction
    public data object ReleaseCatalogPresentationRefreshRequested : ApplicationDistributionAction
    public data object DismissDownloadTransientFeedback : ApplicationDistributionAction
}
