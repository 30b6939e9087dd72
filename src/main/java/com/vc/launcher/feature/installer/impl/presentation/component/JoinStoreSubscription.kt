package com.vc.launcher.feature.installer.impl.presentation.component

import kotlinx.coroutines.CoroutineScope
import pro.respawn.flowmvi.api.ImmutableStore
import pro.respawn.flowmvi.api.MVIAction
import pro.respawn.flowmvi.api.MVIIntent
import pro.respawn.flowmvi.api.MVIState

// Subscribes the component to the store in this scope and suspends until the subscription ends.
internal suspend fun <S : MVIState, I : MVIIntent, A : MVIAction> CoroutineScope.joinStoreSubscription(
    store: ImmutableStore<S, I, A>,
    component: DefaultInstallerComponent
) {
    val job = with(store) { subscribe(providerHandler(component)) }
    // Joining keeps this call suspended while the subscription runs, so the enclosing scope cannot
    // finish before collection stops.
    job.join()
}
