// Stand-in for FlowMVI's Essenty integration (pro.respawn.flowmvi.essenty), which the registry does
// not serve: a store kept across configuration changes, written from this module's calls.
package pro.respawn.flowmvi.essenty.dsl

import com.arkivanov.essenty.instancekeeper.InstanceKeeper
import com.arkivanov.essenty.instancekeeper.InstanceKeeperOwner
import com.arkivanov.essenty.instancekeeper.getOrCreate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import pro.respawn.flowmvi.api.Store

/** The store kept in this owner's InstanceKeeper, made by [factory] the first time and started then. */
fun <T : Store<*, *, *>> InstanceKeeperOwner.retainedStore(factory: () -> T): T =
    instanceKeeper.getOrCreate(RETAINED_STORE_KEY) { RetainedStore(factory()) }.store

private const val RETAINED_STORE_KEY = "RetainedStore"

/** Runs the store on a scope that ends when the InstanceKeeper lets the store go. */
private class RetainedStore<T : Store<*, *, *>>(val store: T) : InstanceKeeper.Instance {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    init {
        store.start(scope)
    }

    override fun onDestroy() = scope.cancel()
}
