// Stand-in for FlowMVI's Essenty integration (pro.respawn.flowmvi.essenty), which the registry does
// not serve: the subscription mode as an Essenty lifecycle state, written from this module's calls.
package pro.respawn.flowmvi.essenty.lifecycle

import com.arkivanov.essenty.lifecycle.Lifecycle
import pro.respawn.flowmvi.api.SubscriptionMode

/** The lifecycle state from which a subscription in this mode runs. */
val SubscriptionMode.asEssentyLifecycle: Lifecycle.State
    get() = when (this) {
        SubscriptionMode.Started -> Lifecycle.State.STARTED
    }
