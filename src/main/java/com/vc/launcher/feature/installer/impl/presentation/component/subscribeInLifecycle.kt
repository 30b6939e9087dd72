/*
 * Keeps an InstallerStoreSubscriber attached to the installer store only while the lifecycle is in
 * the required state. Each time the lifecycle re-enters that state, a new subscriber is built and
 * run in its own child scope.
 */
package com.vc.launcher.feature.installer.impl.presentation.component

import com.arkivanov.essenty.lifecycle.Lifecycle
import com.arkivanov.essenty.lifecycle.coroutines.repeatOnLifecycle
import com.vc.launcher.feature.installer.api.container.InstallerAction
import com.vc.launcher.feature.installer.api.container.InstallerIntent
import kotlinx.coroutines.coroutineScope
import pro.respawn.flowmvi.api.EmptyState
import pro.respawn.flowmvi.api.ImmutableStore
import pro.respawn.flowmvi.api.SubscriptionMode
import pro.respawn.flowmvi.essenty.lifecycle.asEssentyLifecycle

// Re-subscribes to the store every time the lifecycle reaches the state mapped from the subscription mode.
internal suspend fun DefaultInstallerComponent.subscribeInLifecycle(
    lifecycle: Lifecycle,
    mode: SubscriptionMode,
    store: ImmutableStore<EmptyState, InstallerIntent, InstallerAction>
) = lifecycle.repeatOnLifecycle(mode.asEssentyLifecycle) {
    // The subscriber's invoke runs as the coroutineScope block and gets the new scope, so
    // everything it launches is cancelled together when the lifecycle drops below the state.
    coroutineScope(InstallerStoreSubscriber(store, this@subscribeInLifecycle)::invoke)
}
