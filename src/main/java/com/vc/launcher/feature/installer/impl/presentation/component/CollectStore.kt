package com.vc.launcher.feature.installer.impl.presentation.component

import kotlinx.coroutines.coroutineScope
import pro.respawn.flowmvi.api.ImmutableStore
import pro.respawn.flowmvi.api.MVIAction
import pro.respawn.flowmvi.api.MVIIntent
import pro.respawn.flowmvi.api.MVIState

internal suspend fun <S : MVIState, I : MVIIntent, A : MVIAction> collectStore(
    store: ImmutableStore<S, I, A>,
    component: DefaultInstallerComponent
) {
    // coroutineScope supplies the subscription's scope and returns only after that subscription
    // has ended.
    coroutineScope {
        joinStoreSubscription(store, component)
    }
}
