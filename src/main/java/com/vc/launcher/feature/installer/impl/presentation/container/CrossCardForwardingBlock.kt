/*
 * Relays each installer presentation snapshot into the application distribution store as two
 * intents: sync status first, then installation status. invoke hands the snapshot flow, with the
 * relay attached through onEach, to consume of the installer pipeline context. The store is
 * reached through the shared InstallerContainerImpl.
 */
package com.vc.launcher.feature.installer.impl.presentation.container

import com.vc.launcher.feature.application_distribution.api.container.ApplicationDistributionIntent
import com.vc.launcher.feature.installer.api.container.InstallerAction
import com.vc.launcher.feature.installer.api.container.InstallerIntent
import com.vc.launcher.feature.installer.impl.presentation.model.InstallerPresentationSnapshot
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach
import pro.respawn.flowmvi.api.EmptyState
import pro.respawn.flowmvi.api.PipelineContext

// Forwards the sync and installation status of each installer snapshot to the application distribution store.
internal class CrossCardForwardingBlock(
    private val context: PipelineContext<EmptyState, InstallerIntent, InstallerAction>,
    private val snapshots: Flow<InstallerPresentationSnapshot>,
    private val container: InstallerContainerImpl,
) {
    suspend operator fun invoke() {
        // onEach is lazy, so no intent is sent until consume collects the returned flow.
        context.consume(
            snapshots.onEach { snapshot ->
                container.applicationDistributionStore.intent(
                    ApplicationDistributionIntent.SyncStatusChanged(
                        status = snapshot.applicationDistributionSyncStatus,
                        hasRemoteRevision = snapshot.hasRemoteRevision,
                    ),
                )
                // Nothing filters repeats here, so both intents go out for every snapshot, even
                // when its statuses match the previous snapshot's.
                container.applicationDistributionStore.intent(
                    ApplicationDistributionIntent.InstallationStatusChanged(
                        status = snapshot.applicationDistributionInstallationStatus,
                    ),
                )
            },
        )
    }
}
