package com.vc.launcher.feature.application_distribution.api.utils

import com.vc.launcher.feature.application_distribution.api.container.ApplicationDistributionState
import com.vc.launcher.feature.application_distribution.api.model.ApplicationDistributionDownloadState

/** True while a download writes into the installer's workspace. */
public fun ApplicationDistributionState.isInstallerWorkspaceArtifactFlowBusy(): Boolean =
    download is ApplicationDistributionDownloadState.ActiveDownload
