// Stand-in for FlowMVI (pro.respawn.flowmvi), which the registry does not serve: the plugins that
// this module installs, written from its calls.
package pro.respawn.flowmvi.plugins

import kotlinx.coroutines.Job
import pro.respawn.flowmvi.api.MVIAction
import pro.respawn.flowmvi.api.MVIIntent
import pro.respawn.flowmvi.api.MVIState
import pro.respawn.flowmvi.api.PipelineContext
import pro.respawn.flowmvi.dsl.StoreBuilder
import java.util.concurrent.ConcurrentHashMap

/** Runs [block] each time the store starts. */
fun <S : MVIState, I : MVIIntent, A : MVIAction> StoreBuilder<S, I, A>.init(
    block: suspend PipelineContext<S, I, A>.() -> Unit,
) {
    onStart += block
}

/** Handles each intent, in the order they came. */
fun <S : MVIState, I : MVIIntent, A : MVIAction> StoreBuilder<S, I, A>.reduce(
    block: suspend PipelineContext<S, I, A>.(intent: I) -> Unit,
) {
    onIntent += block
}

/** Takes a failure of the store's work: null when handled, else the exception for the next one. */
fun <S : MVIState, I : MVIIntent, A : MVIAction> StoreBuilder<S, I, A>.recover(
    block: suspend PipelineContext<S, I, A>.(e: Exception) -> Exception?,
) {
    onException += block
}

/** Jobs kept under keys, one job a key. */
class JobManager<K : Any> internal constructor() {
    private val jobs = ConcurrentHashMap<K, Job>()

    internal fun put(key: K, job: Job) {
        jobs.put(key, job)?.cancel()
        job.invokeOnCompletion { jobs.remove(key, job) }
    }
}

/** Gives a [JobManager] for this store's jobs. */
fun <K : Any> StoreBuilder<*, *, *>.manageJobs(): JobManager<K> = JobManager()

/** Keeps this job under [key], cancelling the job that was kept there before. */
fun <K : Any> Job.registerOrReplace(jobs: JobManager<K>, key: K) = jobs.put(key, this)
