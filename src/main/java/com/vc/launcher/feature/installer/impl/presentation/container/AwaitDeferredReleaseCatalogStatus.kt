/*
 * Suspends until the given Deferred completes, then returns its catalog status or rethrows the
 * Deferred's failure.
 */
package com.vc.launcher.feature.installer.impl.presentation.container

import com.vc.launcher.feature.release_catalog.api.model.ReleaseCatalogStatus
import kotlinx.coroutines.Deferred

internal suspend fun awaitDeferredReleaseCatalogStatus(
    settled: Deferred<ReleaseCatalogStatus>,
): ReleaseCatalogStatus = settled.await()
