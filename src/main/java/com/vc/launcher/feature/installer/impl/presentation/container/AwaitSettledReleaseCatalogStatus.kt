package com.vc.launcher.feature.installer.impl.presentation.container

import com.vc.launcher.feature.release_catalog.api.container.ReleaseCatalogState
import com.vc.launcher.feature.release_catalog.api.model.ReleaseCatalogStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

/**
 * Waits for the catalog to enter [ReleaseCatalogStatus.Checking], then returns the first status after it.
 */
internal suspend fun awaitSettledReleaseCatalogStatus(
    releaseCatalogStates: Flow<ReleaseCatalogState>,
): ReleaseCatalogStatus {
    // Skips any settled status from before the refresh and suspends until Checking appears. It
    // never returns if no check starts.
    releaseCatalogStates.first { state ->
        state.status == ReleaseCatalogStatus.Checking
    }
    return releaseCatalogStates.first { state ->
        state.status != ReleaseCatalogStatus.Checking
    }.status
}
