/*
 * Feeds release catalog store actions to the installer component and suspends the caller until
 * that subscription ends or the caller is cancelled.
 */
package com.vc.launcher.feature.installer.impl.presentation.component

import com.vc.launcher.feature.release_catalog.api.container.ReleaseCatalogAction
import com.vc.launcher.feature.release_catalog.api.container.ReleaseCatalogIntent
import com.vc.launcher.feature.release_catalog.api.container.ReleaseCatalogState
import kotlinx.coroutines.coroutineScope
import pro.respawn.flowmvi.api.ImmutableStore

internal suspend fun collectStoreActions(
    store: ImmutableStore<ReleaseCatalogState, ReleaseCatalogIntent, ReleaseCatalogAction>,
    component: DefaultInstallerComponent
) {
    // This provides the CoroutineScope receiver that joinActionsSubscription requires, and
    // cancelling the caller tears it down.
    coroutineScope {
        joinActionsSubscription(store, component)
    }
}
