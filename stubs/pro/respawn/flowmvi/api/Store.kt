// Stand-in for FlowMVI (pro.respawn.flowmvi), which the registry does not serve: the store contracts
// that this module calls, written from its calls.
package pro.respawn.flowmvi.api

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/** A store's state. */
interface MVIState

/** What a store is asked to do. */
interface MVIIntent

/** A one-off event that a store sends to one subscriber. */
interface MVIAction

/** The state of a store that keeps none. */
data object EmptyState : MVIState

/** A store seen from outside: its states, its start and its subscriptions. */
interface ImmutableStore<out S : MVIState, in I : MVIIntent, out A : MVIAction> {

    /** The current state and every later one. */
    val states: StateFlow<S>

    /** Runs the store's work in [scope] until the returned job ends. */
    fun start(scope: CoroutineScope): Job

    /** Runs [block] in this scope with the store's actions; each action reaches one subscriber. */
    fun CoroutineScope.subscribe(block: suspend Provider<S, I, A>.() -> Unit): Job

    /** The same subscription, with the scope given as an argument; its job runs until [block] returns. */
    fun subscribe(scope: CoroutineScope, block: suspend Provider<S, I, A>.() -> Unit): Deferred<Unit> =
        scope.async { subscribe(block).join() }
}

/** A store that takes intents. */
interface Store<out S : MVIState, in I : MVIIntent, out A : MVIAction> : ImmutableStore<S, I, A> {

    /** Queues [intent]; intents are handled one at a time, in the order they came. */
    fun intent(intent: I)
}

/** What a subscriber gets: the actions, kept until a subscriber takes them. */
interface Provider<out S : MVIState, in I : MVIIntent, out A : MVIAction> {
    val actions: Flow<A>
}

/** The running store as its plugins see it: a scope for its jobs that can send actions. */
interface PipelineContext<S : MVIState, I : MVIIntent, A : MVIAction> : CoroutineScope {

    /** Sends [action] to one subscriber, now or when one comes. */
    suspend fun action(action: A)

    /** Collects this flow in [context] as the store's work: a failure goes to the store's recover plugins. */
    suspend fun <T> Flow<T>.consume(context: CoroutineContext = EmptyCoroutineContext)

    /** The same, with the flow given as an argument. */
    suspend fun consume(flow: Flow<*>) = flow.consume()
}

/** From which lifecycle state on a subscription runs. */
enum class SubscriptionMode {
    Started,
}
