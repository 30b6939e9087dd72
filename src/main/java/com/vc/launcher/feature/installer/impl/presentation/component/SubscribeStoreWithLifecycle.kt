package com.vc.launcher.feature.installer.impl.presentation.component

import com.arkivanov.essenty.lifecycle.Lifecycle
import com.arkivanov.essenty.lifecycle.coroutines.repeatOnLifecycle
import pro.respawn.flowmvi.api.ImmutableStore
import pro.respawn.flowmvi.api.MVIAction
import pro.respawn.flowmvi.api.MVIIntent
import pro.respawn.flowmvi.api.MVIState
import pro.respawn.flowmvi.api.SubscriptionMode
import pro.respawn.flowmvi.essenty.lifecycle.asEssentyLifecycle

// Re-subscribes to the store each time the lifecycle reaches the state matching the subscription mode.
internal suspend fun <S : MVIState, I : MVIIntent, A : MVIAction> subscribeStoreWithLifecycle(
    lifecycle: Lifecycle,
    mode: SubscriptionMode,
    store: ImmutableStore<S, I, A>,
    component: DefaultInstallerComponent
) {
    val asEssentyLifecycle = mode.asEssentyLifecycle
    // repeatOnLifecycle cancels this block when the lifecycle drops below that state and restarts
    // it on re-entry, so each collectStore call is one subscription.
    lifecycle.repeatOnLifecycle(asEssentyLifecycle) {
        collectStore(store, component)
    }
}
