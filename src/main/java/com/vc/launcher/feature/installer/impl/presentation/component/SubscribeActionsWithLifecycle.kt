/*
 * Ties collection of release catalog actions to an Essenty lifecycle, with the subscription mode
 * choosing the lifecycle state during which the installer component stays subscribed.
 */
package com.vc.launcher.feature.installer.impl.presentation.component

import com.arkivanov.essenty.lifecycle.Lifecycle
import com.arkivanov.essenty.lifecycle.coroutines.repeatOnLifecycle
import com.vc.launcher.feature.release_catalog.api.container.ReleaseCatalogAction
import com.vc.launcher.feature.release_catalog.api.container.ReleaseCatalogIntent
import com.vc.launcher.feature.release_catalog.api.container.ReleaseCatalogState
import pro.respawn.flowmvi.api.ImmutableStore
import pro.respawn.flowmvi.api.SubscriptionMode
import pro.respawn.flowmvi.essenty.lifecycle.asEssentyLifecycle

// Re-collects the store's actions each time the lifecycle reaches the state matching the subscription mode.
suspend fun subscribeActionsWithLifecycle(
    lifecycle: Lifecycle,
    mode: SubscriptionMode,
    store: ImmutableStore<ReleaseCatalogState, ReleaseCatalogIntent, ReleaseCatalogAction>,
    component: DefaultInstallerComponent
) {
    // repeatOnLifecycle cancels the block when the lifecycle falls below that state and starts it
    // again when the lifecycle returns.
    lifecycle.repeatOnLifecycle(mode.asEssentyLifecycle) {
        // Each run opens a fresh subscription and suspends until it is cancelled or ends.
        collectStoreActions(store, component)
    }
}
