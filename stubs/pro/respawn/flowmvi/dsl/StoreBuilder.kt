// Stand-in for FlowMVI (pro.respawn.flowmvi), which the registry does not serve: the store builder
// and the store it makes, written from this module's calls.
package pro.respawn.flowmvi.dsl

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pro.respawn.flowmvi.api.MVIAction
import pro.respawn.flowmvi.api.MVIIntent
import pro.respawn.flowmvi.api.MVIState
import pro.respawn.flowmvi.api.PipelineContext
import pro.respawn.flowmvi.api.Provider
import pro.respawn.flowmvi.api.Store
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/** What a store is made of; plugins run in the order they were added. */
class StoreBuilder<S : MVIState, I : MVIIntent, A : MVIAction> internal constructor(internal val initial: S) {

    /** Added to the scope that the store is started in. */
    var coroutineContext: CoroutineContext = EmptyCoroutineContext

    internal val onStart = mutableListOf<suspend PipelineContext<S, I, A>.() -> Unit>()
    internal val onIntent = mutableListOf<suspend PipelineContext<S, I, A>.(I) -> Unit>()
    internal val onException = mutableListOf<suspend PipelineContext<S, I, A>.(Exception) -> Exception?>()
}

/** Builds a store that starts in [initial]. */
fun <S : MVIState, I : MVIIntent, A : MVIAction> store(
    initial: S,
    configure: StoreBuilder<S, I, A>.() -> Unit,
): Store<S, I, A> = BuiltStore(StoreBuilder<S, I, A>(initial).apply(configure))

private class BuiltStore<S : MVIState, I : MVIIntent, A : MVIAction>(
    private val builder: StoreBuilder<S, I, A>,
) : Store<S, I, A> {

    override val states = MutableStateFlow(builder.initial)
    private val intents = Channel<I>(Channel.UNLIMITED)
    private val actions = Channel<A>(Channel.UNLIMITED)

    override fun intent(intent: I) {
        intents.trySend(intent)
    }

    override fun CoroutineScope.subscribe(block: suspend Provider<S, I, A>.() -> Unit): Job = launch {
        object : Provider<S, I, A> {
            override val actions: Flow<A> = this@BuiltStore.actions.receiveAsFlow()
        }.block()
    }

    override fun start(scope: CoroutineScope): Job = scope.launch(builder.coroutineContext) {
        val storeScope = this
        lateinit var pipeline: Pipeline
        // A failed job of the store is handed to the recover plugins; the other jobs go on.
        val onFailure = CoroutineExceptionHandler { _, e -> storeScope.launch { pipeline.recover(e) } }
        pipeline = Pipeline(coroutineContext + SupervisorJob(coroutineContext.job) + onFailure)
        builder.onStart.forEach { it(pipeline) }
        for (intent in intents) {
            try {
                builder.onIntent.forEach { it(pipeline, intent) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                pipeline.recover(e)
            }
        }
    }

    private inner class Pipeline(override val coroutineContext: CoroutineContext) : PipelineContext<S, I, A> {

        override suspend fun action(action: A) = actions.send(action)

        override suspend fun <T> Flow<T>.consume(context: CoroutineContext) = withContext(context) { collect {} }

        /** Runs the recover plugins in turn until one handles [e]; an unhandled one fails the store. */
        suspend fun recover(e: Throwable) {
            if (e !is Exception) throw e
            val unhandled = builder.onException.fold<_, Exception?>(e) { left, plugin -> left?.let { plugin(it) } }
            if (unhandled != null) throw unhandled
        }
    }
}
