package com.vc.launcher.feature.installer.impl.presentation.component

import com.vc.launcher.feature.installation_status.api.container.InstallationStatusAction
import com.vc.launcher.feature.installation_status.api.container.InstallationStatusIntent
import com.vc.launcher.feature.installation_status.api.container.InstallationStatusState
import kotlinx.coroutines.CoroutineScope
import pro.respawn.flowmvi.api.ImmutableStore

// Subscribes the component to the store in this scope and suspends until the subscription ends.
internal suspend fun CoroutineScope.joinStoreSubscription(
    store: ImmutableStore<InstallationStatusState, InstallationStatusIntent, InstallationStatusAction>,
    component: DefaultInstallerComponent
) {
    // Joining keeps this call suspended while the subscription runs, so the enclosing scope cannot
    // finish before collection stops.
    with(store) { subscribe { component.collectInstallationStatusActions(this) } }.join()
}
