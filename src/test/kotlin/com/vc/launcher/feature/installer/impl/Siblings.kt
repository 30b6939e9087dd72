/*
 * Provides test doubles for the installer feature's neighbours and a Koin container that wires the
 * installer feature module to them. Each sibling store keeps every intent it receives in order,
 * exposes a state flow that the test sets directly, and queues actions the test sends until a
 * subscriber collects them. The snackbar double records each message and counts dismissals.
 * installerKoin puts installerFeatureModule together with these doubles, which can be swapped
 * through its parameters.
 */
package com.vc.launcher.feature.installer.impl

import com.vc.launcher.feature.application_distribution.api.component.ApplicationDistributionComponent
import com.vc.launcher.feature.application_distribution.api.container.ApplicationDistributionAction
import com.vc.launcher.feature.application_distribution.api.container.ApplicationDistributionIntent
import com.vc.launcher.feature.application_distribution.api.container.ApplicationDistributionState
import com.vc.launcher.feature.confirmation_dialog.api.component.ConfirmationDialogComponent
import com.vc.launcher.feature.installation_status.api.component.InstallationStatusComponent
import com.vc.launcher.feature.installation_status.api.container.InstallationStatusAction
import com.vc.launcher.feature.installation_status.api.container.InstallationStatusIntent
import com.vc.launcher.feature.installation_status.api.container.InstallationStatusState
import com.vc.launcher.feature.installer.impl.di.installerFeatureModule
import com.vc.launcher.feature.installer.impl.presentation.model.InstallerPeriodicPollingConfig
import com.vc.launcher.feature.release_catalog.api.component.ReleaseCatalogComponent
import com.vc.launcher.feature.release_catalog.api.container.ReleaseCatalogAction
import com.vc.launcher.feature.release_catalog.api.container.ReleaseCatalogIntent
import com.vc.launcher.feature.release_catalog.api.container.ReleaseCatalogState
import com.vc.launcher.logic.flowmvi.FlowMviStoreConfigurationFactory
import com.vc.launcher.ui.snackbar.SnackbarAction
import com.vc.launcher.ui.snackbar.SnackbarController
import com.vc.launcher.ui.text.UiText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import org.koin.core.Koin
import org.koin.dsl.koinApplication
import org.koin.dsl.module
import pro.respawn.flowmvi.api.MVIAction
import pro.respawn.flowmvi.api.MVIIntent
import pro.respawn.flowmvi.api.MVIState
import pro.respawn.flowmvi.api.Provider
import pro.respawn.flowmvi.api.Store
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/** A sibling feature's store as the launcher hands it in: it keeps the intents it gets; the caller sets its state and sends its actions. */
open class SiblingStore<S : MVIState, I : MVIIntent, A : MVIAction>(initial: S) : Store<S, I, A> {
    override val states = MutableStateFlow(initial)
    /**
     * Appended before onIntent runs, so an override already sees the current intent in the list.
     */
    val intents = mutableListOf<I>()
    /**
     * Unlimited, so trySend never fails for lack of room; actions sent before anyone subscribes
     * wait in the channel, and receiveAsFlow hands each one to a single collector.
     */
    private val actions = Channel<A>(Channel.UNLIMITED)

    fun send(action: A) {
        actions.trySend(action)
    }

    override fun intent(intent: I) {
        intents += intent
        onIntent(intent)
    }

    /**
     * Runs after each intent is recorded; a subclass can use it to change states or send actions
     * in reply.
     */
    protected open fun onIntent(intent: I) {}

    /**
     * Does no work and is not tied to scope, so this store is ready without being started and the
     * returned job never completes on its own.
     */
    override fun start(scope: CoroutineScope): Job = Job()

    /**
     * The job runs in the caller's scope and ends when block returns.
     */
    override fun CoroutineScope.subscribe(block: suspend Provider<S, I, A>.() -> Unit): Job = launch {
        object : Provider<S, I, A> {
            override val actions: Flow<A> = this@SiblingStore.actions.receiveAsFlow()
        }.block()
    }
}

open class Distribution :
    SiblingStore<ApplicationDistributionState, ApplicationDistributionIntent, ApplicationDistributionAction>(ApplicationDistributionState()),
    ApplicationDistributionComponent

open class Catalog : SiblingStore<ReleaseCatalogState, ReleaseCatalogIntent, ReleaseCatalogAction>(ReleaseCatalogState()),
    ReleaseCatalogComponent

open class InstallationStatus :
    SiblingStore<InstallationStatusState, InstallationStatusIntent, InstallationStatusAction>(InstallationStatusState()),
    InstallationStatusComponent

/**
 * Keeps the two callbacks the factory passes in, so a test can confirm or dismiss directly.
 */
class Dialog(val onConfirm: () -> Unit, val onDismiss: () -> Unit) : ConfirmationDialogComponent

/** Keeps what the module shows on the snackbar. */
class Snackbar : SnackbarController {
    /**
     * One entry per show call, in call order; repeated messages stay as separate entries.
     */
    val shown = mutableListOf<Pair<String, SnackbarAction?>>()
    /**
     * Grows by one on each dismiss call.
     */
    var dismissed = 0

    override fun show(message: String, action: SnackbarAction?) {
        shown += message to action
    }

    override fun dismiss() {
        dismissed++
    }
}

class Text(private val text: String) : UiText {
    /**
     * Always returns the text it was built with.
     */
    override suspend fun asStringSuspend() = text
}

/** The launcher's part: the module plus the siblings, the dialog and the store configuration factory. */
fun installerKoin(
    distribution: ApplicationDistributionComponent = Distribution(),
    catalog: ReleaseCatalogComponent = Catalog(),
    installationStatus: InstallationStatusComponent = InstallationStatus(),
    dialogFactory: ConfirmationDialogComponent.Factory = ConfirmationDialogComponent.Factory { _, yes, no -> Dialog(yes, no) },
    storeContext: CoroutineContext = EmptyCoroutineContext,
    pollingEnabled: Boolean = true,
): Koin = koinApplication {
    modules(
        installerFeatureModule,
        module {
            // Each factory returns the same instance on every call, so the test holds the very
            // object the module works with.
            single { ApplicationDistributionComponent.Factory { distribution } }
            single { ReleaseCatalogComponent.Factory { catalog } }
            single { InstallationStatusComponent.Factory { installationStatus } }
            single { dialogFactory }
            // Stores get storeContext, so a test can run them on a dispatcher it controls.
            single { FlowMviStoreConfigurationFactory { storeContext } }
            // With polling on, this module registers no config, so the polling settings come from
            // elsewhere.
            if (!pollingEnabled) single { InstallerPeriodicPollingConfig(enabled = false) }
        },
    )
}.koin
