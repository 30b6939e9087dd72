/*
 * Runs the release catalog store subscription in the receiver scope, where collectActions routes
 * each action to the component.
 */
package com.vc.launcher.feature.installer.impl.presentation.component

import com.vc.launcher.feature.release_catalog.api.container.ReleaseCatalogAction
import com.vc.launcher.feature.release_catalog.api.container.ReleaseCatalogIntent
import com.vc.launcher.feature.release_catalog.api.container.ReleaseCatalogState
import kotlinx.coroutines.CoroutineScope
import pro.respawn.flowmvi.api.ImmutableStore

// Subscribes to the release catalog store's actions and suspends until the subscription ends.
suspend fun CoroutineScope.joinActionsSubscription(
    store: ImmutableStore<ReleaseCatalogState, ReleaseCatalogIntent, ReleaseCatalogAction>,
    component: DefaultInstallerComponent
) {
    // join waits on the Job that subscribe returns, so this call lasts as long as collection does.
    with(store) { subscribe { collectActions(component) } }.join()
}
