/*
 * Defines the release-catalog card's contract: its state is the sync status plus the remote and
 * local revisions, both null by default.
 */
package com.vc.launcher.feature.release_catalog.api.container

import com.vc.launcher.feature.release_catalog.api.model.ReleaseCatalogStatus
import com.vc.launcher.ui.text.UiText
import pro.respawn.flowmvi.api.MVIAction
import pro.respawn.flowmvi.api.MVIIntent
import pro.respawn.flowmvi.api.MVIState

public data class ReleaseCatalogState(
    val status: ReleaseCatalogStatus = ReleaseCatalogStatus.Idle,
    val remoteRevision: String? = null,
    val localRevision: String? = null,
) : MVIState

public sealed interface ReleaseCatalogIntent : MVIIntent {
    public data object SyncReleaseCatalog : ReleaseCatalogIntent
    /**
     * The installer sends this once for each onset of an Error during a download, and also when
     * the distribution asks for a catalog refresh.
     */
    public data object Refresh : ReleaseCatalogIntent
    public data class InstallerWorkspaceArtifactFlowBusyChanged(val artifactFlowBusy: Boolean) : ReleaseCatalogIntent
}

public sealed interface ReleaseCatalogAction : MVIAction {
    public data class ShowMessage(val message: UiText) : ReleaseCatalogAction
}
