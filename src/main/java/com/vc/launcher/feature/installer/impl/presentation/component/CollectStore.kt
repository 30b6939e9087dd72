/*
 * Subscribes the installer component to the installation status store and suspends the caller
 * until that subscription ends or the caller is cancelled.
 */
package com.vc.launcher.feature.installer.impl.presentation.component

import com.vc.launcher.feature.installation_status.api.container.InstallationStatusAction
import com.vc.launcher.feature.installation_status.api.container.InstallationStatusIntent
import com.vc.launcher.feature.installation_status.api.container.InstallationStatusState
import kotlinx.coroutines.coroutineScope
import pro.respawn.flowmvi.api.ImmutableStore

internal suspend fun collectStore(
    store: ImmutableStore<InstallationStatusState, InstallationStatusIntent, InstallationStatusAction>,
    component: DefaultInstallerComponent
) {
    // This gives joinStoreSubscription its CoroutineScope receiver, and cancelling the caller
    // cancels this scope along with the subscription.
    coroutineScope {
        joinStoreSubscription(store, component)
    }
}
