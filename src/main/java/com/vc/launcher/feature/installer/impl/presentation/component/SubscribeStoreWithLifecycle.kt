/*
 * Ties the installation status subscription to an Essenty lifecycle, with the subscription mode
 * choosing the lifecycle state during which the installer component stays subscribed.
 */
package com.vc.launcher.feature.installer.impl.presentation.component

import com.arkivanov.essenty.lifecycle.Lifecycle
import com.arkivanov.essenty.lifecycle.coroutines.repeatOnLifecycle
import com.vc.launcher.feature.installation_status.api.container.InstallationStatusAction
import com.vc.launcher.feature.installation_status.api.container.InstallationStatusIntent
import com.vc.launcher.feature.installation_status.api.container.InstallationStatusState
import pro.respawn.flowmvi.api.ImmutableStore
import pro.respawn.flowmvi.api.SubscriptionMode
import pro.respawn.flowmvi.essenty.lifecycle.asEssentyLifecycle

// Re-subscribes to the store each time the lifecycle reaches the state matching the subscription mode.
internal suspend fun subscribeStoreWithLifecycle(
    lifecycle: Lifecycle,
    mode: SubscriptionMode,
    store: ImmutableStore<InstallationStatusState, InstallationStatusIntent, InstallationStatusAction>,
    component: DefaultInstallerComponent
) {
    // The block is cancelled whenever the lifecycle drops below that state and restarted when the
    // lifecycle reaches it again.
    lifecycle.repeatOnLifecycle(mode.asEssentyLifecycle) {
        // Each run creates a new subscription and suspends until it is cancelled or ends.
        collectStore(store, component)
    }
}
