/*
 * Binds the application-distribution store's actions to an Essenty lifecycle. Actions reach an
 * ApplicationDistributionActionCollector for the installer component only while the lifecycle
 * holds the required state. When the lifecycle drops below that state, the block is cancelled, and
 * a fresh subscription starts when it rises again.
 */
package com.vc.launcher.feature.installer.impl.presentation.component

import com.arkivanov.essenty.lifecycle.Lifecycle
import com.arkivanov.essenty.lifecycle.coroutines.repeatOnLifecycle
import com.vc.launcher.feature.application_distribution.api.container.ApplicationDistributionAction
import com.vc.launcher.feature.application_distribution.api.container.ApplicationDistributionIntent
import com.vc.launcher.feature.application_distribution.api.container.ApplicationDistributionState
import kotlinx.coroutines.coroutineScope
import pro.respawn.flowmvi.api.ImmutableStore
import pro.respawn.flowmvi.api.SubscriptionMode
import pro.respawn.flowmvi.essenty.lifecycle.asEssentyLifecycle

// Collects the store's actions while the lifecycle is in the state mapped from the subscription mode.
internal suspend fun DefaultInstallerComponent.subscribeActionsInLifecycle(
    lifecycle: Lifecycle,
    mode: SubscriptionMode,
    store: ImmutableStore<ApplicationDistributionState, ApplicationDistributionIntent, ApplicationDistributionAction>
) = lifecycle.repeatOnLifecycle(mode.asEssentyLifecycle) {
    // Gives the store's subscription a scope to launch into, and returns only when its children
    // finish.
    coroutineScope {
        // Makes the store the receiver, so that subscribe resolves against it.
        with(store) {
            // The returned job is joined, which keeps the repeat block suspended until the
            // lifecycle cancels it.
            subscribe {
                // Qualified this points at the component, not the subscription scope.
                actions.collect(ApplicationDistributionActionCollector(this@subscribeActionsInLifecycle))
            }
        }.join()
    }
}
