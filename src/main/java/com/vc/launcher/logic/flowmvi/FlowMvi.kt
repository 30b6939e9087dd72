package com.vc.launcher.logic.flowmvi

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import pro.respawn.flowmvi.api.MVIAction
import pro.respawn.flowmvi.api.MVIIntent
import pro.respawn.flowmvi.api.MVIState
import pro.respawn.flowmvi.dsl.StoreBuilder
import kotlin.coroutines.CoroutineContext
import kotlin.time.Duration

/** Gives each store the coroutine context it works in; the launcher's root hands it in. */
public fun interface FlowMviStoreConfigurationFactory {
    public fun create(name: String): CoroutineContext
}

/** Sets up the store named [name] from [factory], then runs [block] with the context it got. */
public fun <S : MVIState, I : MVIIntent, A : MVIAction> StoreBuilder<S, I, A>.configureFlowMvi(
    factory: FlowMviStoreConfigurationFactory,
    name: String,
    block: StoreBuilder<S, I, A>.(CoroutineContext) -> Unit,
) {
    coroutineContext = factory.create(name)
    block(coroutineContext)
}

/** Runs [intervalSelector] now and again after each delay that it returns. */
public fun CoroutineScope.launchPeriodic(intervalSelector: suspend () -> Duration): Job = launch {
    while (true) delay(intervalSelector())
}

/** Runs [block] every [interval], the first time at once when [executeOnStartup]. */
public fun CoroutineScope.launchPeriodic(
    interval: Duration,
    executeOnStartup: Boolean,
    block: suspend () -> Unit,
): Job = launch {
    if (!executeOnStartup) delay(interval)
    while (true) {
        block()
        delay(interval)
    }
}
