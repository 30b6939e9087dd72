/*
 * Asks the release catalog store to sync and waits, within a timeout, for a settled status, unless
 * the installer workspace artifact flow is busy. The waiting coroutine starts before the sync is
 * sent and is cancelled on every path out.
 */
package com.vc.launcher.feature.installer.impl.presentation.container

import com.vc.launcher.feature.application_distribution.api.container.ApplicationDistributionState
import com.vc.launcher.feature.application_distribution.api.utils.isInstallerWorkspaceArtifactFlowBusy
import com.vc.launcher.feature.release_catalog.api.container.ReleaseCatalogIntent
import com.vc.launcher.feature.release_catalog.api.container.ReleaseCatalogState
import com.vc.launcher.feature.release_catalog.api.model.ReleaseCatalogStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull

internal class ReleaseCatalogSyncAndAwaitSettledStatus(
    private val applicationDistributionStates: Flow<ApplicationDistributionState>,
    private val releaseCatalogStates: Flow<ReleaseCatalogState>,
    private val container: InstallerContainerImpl,
) {
    suspend operator fun invoke(scope: CoroutineScope): ReleaseCatalogStatus? {
        // UNDISPATCHED runs the waiter up to its first suspension at once, so it is already
        // watching catalog states when the sync is triggered.
        val settled = scope.async(start = CoroutineStart.UNDISPATCHED) {
            awaitSettledReleaseCatalogStatus(releaseCatalogStates)
        }
        val distribution = applicationDistributionStates.first()
        if (!distribution.isInstallerWorkspaceArtifactFlowBusy()) {
            container.releaseCatalogStore.intent(ReleaseCatalogIntent.SyncReleaseCatalog)
            // If the timeout passes first the result is null; the waiter is cancelled either way.
            return withTimeoutOrNull(InstallerContainerImpl.INSTALLER_RELEASE_CATALOG_SYNC_SETTLE_TIMEOUT) {
                awaitDeferredReleaseCatalogStatus(settled)
            }.also { settled.cancel() }
        } else {
            settled.cancel()
        }
        // When the flow is busy no sync is sent, and the current catalog status is returned as it
        // stands.
        return releaseCatalogStates.first().status
    }
}
