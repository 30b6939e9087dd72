// Stand-in for FlowMVI (pro.respawn.flowmvi), which the registry does not serve: a child store's
// states handed to the store being built, written from this module's calls.
package pro.respawn.flowmvi.plugins.delegate

import kotlinx.coroutines.flow.Flow
import pro.respawn.flowmvi.api.MVIAction
import pro.respawn.flowmvi.api.MVIIntent
import pro.respawn.flowmvi.api.MVIState
import pro.respawn.flowmvi.api.Store
import pro.respawn.flowmvi.dsl.StoreBuilder
import pro.respawn.flowmvi.plugins.init

/** How a child store's states reach the store that delegates to it. */
sealed interface DelegationMode {
    /** Every state of the child, as soon as it has it. */
    class Immediate : DelegationMode
}

/**
 * Gives [store]'s states to the store being built, read as a delegated property. With [start], the
 * child is started with it; its states are a StateFlow, so reading them never has to wait, whatever
 * [blocking] says.
 */
fun <S : MVIState, I : MVIIntent, A : MVIAction, CS : MVIState> StoreBuilder<S, I, A>.delegate(
    store: Store<CS, *, *>,
    mode: DelegationMode = DelegationMode.Immediate(),
    start: Boolean = true,
    blocking: Boolean = false,
): Lazy<Flow<CS>> {
    if (start) init { store.start(this) }
    return when (mode) {
        is DelegationMode.Immediate -> lazyOf(store.states)
    }
}
