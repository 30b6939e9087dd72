/*
 * Reduces the latest download state and catalog status to one flag, true only while a download is
 * active and the catalog is in Error. It asks the release catalog store to refresh whenever that
 * flag becomes true, including when its first value is true. The returned Job can stop this
 * watcher on its own.
 */
package com.vc.launcher.feature.installer.impl.presentation.container

import com.vc.launcher.feature.application_distribution.api.container.ApplicationDistributionState
import com.vc.launcher.feature.application_distribution.api.model.ApplicationDistributionDownloadState
import com.vc.launcher.feature.installer.api.container.InstallerAction
import com.vc.launcher.feature.installer.api.container.InstallerIntent
import com.vc.launcher.feature.release_catalog.api.container.ReleaseCatalogIntent
import com.vc.launcher.feature.release_catalog.api.container.ReleaseCatalogState
import com.vc.launcher.feature.release_catalog.api.model.ReleaseCatalogStatus
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import pro.respawn.flowmvi.api.EmptyState
import pro.respawn.flowmvi.api.PipelineContext

/**
 * Launches a watcher that refreshes the release catalog whenever an active artifact download
 * coincides with a release catalog [ReleaseCatalogStatus.Error].
 */
internal fun InstallerContainerImpl.launchDismissStaleReleaseCatalogSyncErrorDuringArtifactDownload(
    context: PipelineContext<EmptyState, InstallerIntent, InstallerAction>,
    applicationDistributionStates: Flow<ApplicationDistributionState>,
    releaseCatalogStates: Flow<ReleaseCatalogState>,
): Job = with(context) {
    // Launched in the pipeline context, so the watcher runs as a child of that scope.
    launch {
        // No flag is computed until both flows have emitted once; after that, each emission from
        // either flow recomputes it.
        combine(
            applicationDistributionStates,
            releaseCatalogStates,
        ) { distribution, catalog ->
            distribution.download is ApplicationDistributionDownloadState.ActiveDownload &&
                catalog.status == ReleaseCatalogStatus.Error
        }
            .distinctUntilChanged()
            .onEach { shouldReconcile ->
                if (shouldReconcile) {
                    // Because of distinctUntilChanged, a catalog going Error, Checking, Error
                    // during one download gives true, false, true and sends two refreshes, not one
                    // per repeated emission.
                    releaseCatalogStore.intent(ReleaseCatalogIntent.Refresh)
                }
            }
            .consume()
    }
}
