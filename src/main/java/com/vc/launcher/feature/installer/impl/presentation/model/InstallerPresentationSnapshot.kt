package com.vc.launcher.feature.installer.impl.presentation.model

import com.vc.launcher.feature.application_distribution.api.model.ApplicationDistributionInstallationStatus
import com.vc.launcher.feature.application_distribution.api.model.ApplicationDistributionSyncStatus

/**
 * Snapshot of inputs that drive installer UI: **ApplicationDistribution**-aligned sync/install
 * enums plus workspace/sync gates.
 */
internal data class InstallerPresentationSnapshot(
    val applicationDistributionSyncStatus: ApplicationDistributionSyncStatus,
    val hasRemoteRevision: Boolean,
    val applicationDistributionInstallationStatus: ApplicationDistributionInstallationStatus,
    val installerWorkspaceArtifactFlowBusy: Boolean,
    val launchInteractionEnabled: Boolean,
)
