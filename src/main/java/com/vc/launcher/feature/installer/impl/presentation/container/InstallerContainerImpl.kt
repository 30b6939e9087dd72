/*
 * Builds the installer's FlowMVI store, which keeps no state of its own (EmptyState) and
 * coordinates three child stores for the release catalog, installation status and application
 * distribution. The child stores are attached as delegates, which turns each one's state into a
 * Flow that the jobs launched in the store's init step read. When periodic polling is enabled,
 * those jobs include a catalog sync whose next delay depends on how the last sync settled, and two
 * fixed-rate probes that send tick intents to the installation-status store. Three cross-card
 * forwarding jobs are launched whether or not polling is enabled. Every job is registered in a job
 * manager under its own Jobs key, and installer intents are passed to a reducer, with failures
 * handled by a recover step.
 */
package com.vc.launcher.feature.installer.impl.presentation.container

import com.vc.launcher.feature.application_distribution.api.container.ApplicationDistributionAction
import com.vc.launcher.feature.application_distribution.api.container.ApplicationDistributionIntent
import com.vc.launcher.feature.application_distribution.api.container.ApplicationDistributionState
import com.vc.launcher.feature.installation_status.api.container.InstallationStatusAction
import com.vc.launcher.feature.installation_status.api.container.InstallationStatusIntent
import com.vc.launcher.feature.installation_status.api.container.InstallationStatusState
import com.vc.launcher.feature.installer.api.container.InstallerAction
import com.vc.launcher.feature.installer.api.container.InstallerContainer
import com.vc.launcher.feature.installer.api.container.InstallerIntent
import com.vc.launcher.feature.installer.impl.presentation.model.InstallerPeriodicPollingConfig
import com.vc.launcher.feature.release_catalog.api.container.ReleaseCatalogAction
import com.vc.launcher.feature.release_catalog.api.container.ReleaseCatalogIntent
import com.vc.launcher.feature.release_catalog.api.container.ReleaseCatalogState
import com.vc.launcher.feature.release_catalog.api.model.ReleaseCatalogStatus
import com.vc.launcher.logic.flowmvi.FlowMviStoreConfigurationFactory
import com.vc.launcher.logic.flowmvi.configureFlowMvi
import com.vc.launcher.logic.flowmvi.launchPeriodic

import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject

import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

import pro.respawn.flowmvi.api.EmptyState
import pro.respawn.flowmvi.api.PipelineContext
import pro.respawn.flowmvi.api.Store
import pro.respawn.flowmvi.dsl.store
import pro.respawn.flowmvi.plugins.delegate.DelegationMode
import pro.respawn.flowmvi.plugins.delegate.delegate
import pro.respawn.flowmvi.plugins.init
import pro.respawn.flowmvi.plugins.manageJobs
import pro.respawn.flowmvi.plugins.recover
import pro.respawn.flowmvi.plugins.reduce
import pro.respawn.flowmvi.plugins.registerOrReplace

/**
 * Orchestrates **periodic I/O** (catalog sync, install probes) and launches cross-card state
 * forwarding between the [ReleaseCatalogState], [InstallationStatusState] and
 * [ApplicationDistributionState] stores.
 */
internal class InstallerContainerImpl @AssistedInject constructor(
    storeConfigurationFactory: FlowMviStoreConfigurationFactory,
    @Assisted applicationDistributionStore: Store<
            ApplicationDistributionState,
            ApplicationDistributionIntent,
            ApplicationDistributionAction
            >,
    @Assisted releaseCatalogStore: Store<ReleaseCatalogState, ReleaseCatalogIntent, ReleaseCatalogAction>,
    @Assisted installationStatusStore: Store<InstallationStatusState, InstallationStatusIntent, InstallationStatusAction>,
    private val periodicPollingConfig: InstallerPeriodicPollingConfig,
) : InstallerContainer {

    /**
     * These are internal rather than private, so module code that is handed this instance (the
     * helpers below receive it as container or installer) can reach the child stores.
     */
    internal val applicationDistributionStore: Store<
            ApplicationDistributionState,
            ApplicationDistributionIntent,
            ApplicationDistributionAction
            >
    internal val releaseCatalogStore: Store<ReleaseCatalogState, ReleaseCatalogIntent, ReleaseCatalogAction>
    internal val installationStatusStore: Store<InstallationStatusState, InstallationStatusIntent, InstallationStatusAction>

    /**
     * Kotlin runs initializers in declaration order, so this block sets the properties before the
     * store property below is built.
     */
    init {
        this.applicationDistributionStore = applicationDistributionStore
        this.releaseCatalogStore = releaseCatalogStore
        this.installationStatusStore = installationStatusStore
    }

    /**
     * Created once per container; the builder block describes plugins, and the init block inside
     * it runs when the store starts, not here.
     */
    override val store: Store<EmptyState, InstallerIntent, InstallerAction> = store(EmptyState) {
        // Applies the shared store configuration under STORE_NAME; the trailing lambda adds no
        // extra settings.
        configureFlowMvi(
            factory = storeConfigurationFactory,
            name = STORE_NAME,
        ) { _ -> }

        // Job registry keyed by Jobs. Each key holds at most one job, because registerOrReplace
        // puts a new job in place of the one already under that key.
        val jobs = manageJobs<Jobs>()

        // Each delegate exposes the child store's states as a Flow for the jobs below. With start
        // = false, this store does not start the child. Only the catalog delegate passes
        // DelegationMode.Immediate; the other two keep the plugin's default mode.
        val releaseCatalogStates by delegate(
            releaseCatalogStore,
            DelegationMode.Immediate(),
            start = false,
            blocking = true,
        )
        val installationStates by delegate(
            store = installationStatusStore,
            start = false,
            blocking = true,
        )
        val applicationDistributionStates by delegate(
            store = applicationDistributionStore,
            start = false,
            blocking = true,
        )

        // Only the three polling jobs depend on the config flag; the three forwarding jobs are
        // always launched.
        init {
            if (periodicPollingConfig.enabled) {
                // Only the catalog sync reads the distribution states, which it passes on to the
                // settle helper together with the catalog states.
                launchPeriodicReleaseCatalogSync(
                    applicationDistributionStates = applicationDistributionStates,
                    releaseCatalogStates = releaseCatalogStates,
                ).registerOrReplace(jobs, Jobs.ReleaseCatalogSync)
                // Both probes send the installation-status store a tick intent; the probing work
                // happens in that store.
                launchPeriodicInstallProbe().registerOrReplace(jobs, Jobs.InstallProbe)
                launchPeriodicProcessRunningProbe().registerOrReplace(jobs, Jobs.ProcessRunningProbe)
            }

            // These three jobs forward state between the child stores through top-level helpers,
            // each receiving the flows it needs and this container.
            launchCrossCardDistributionPresentationForwarding(
                releaseCatalogStates = releaseCatalogStates,
                installationStates = installationStates,
                applicationDistributionStates = applicationDistributionStates,
            ).registerOrReplace(jobs, Jobs.CrossCardDistributionPresentation)
            launchCrossCardReleaseCatalogArtifactBusyForwarding(
                applicationDistributionStates = applicationDistributionStates,
            ).registerOrReplace(jobs, Jobs.CrossCardReleaseCatalogArtifactBusy)
            launchDismissStaleReleaseCatalogSyncErrorDuringArtifactDownload(
                releaseCatalogStates = releaseCatalogStates,
                applicationDistributionStates = applicationDistributionStates,
            ).registerOrReplace(jobs, Jobs.DismissStaleSyncError)
        }

        // Installer intents become their actions; a failure of the store's work shows the
        // unexpected-error message and the store goes on.
        reduce { intent -> InstallerIntentReducer(consume = true)(this, intent) }
        recover { exception -> ShowUnexpectedErrorMessageOnFailure()(this, exception) }
    }

    /** Re-runs catalog sync, choosing the next delay from the settled sync status. */
    private fun PipelineContext<EmptyState, InstallerIntent, InstallerAction>.launchPeriodicReleaseCatalogSync(
        applicationDistributionStates: Flow<ApplicationDistributionState>,
        releaseCatalogStates: Flow<ReleaseCatalogState>,
    ): Job = launchPeriodic(
        intervalSelector = {
            val settledStatus = requestReleaseCatalogSyncAndAwaitSettledStatus(
                applicationDistributionStates = applicationDistributionStates,
                releaseCatalogStates = releaseCatalogStates,
            )
            // A failed sync is followed by the separate error interval instead of the normal
            // catalog refresh cadence.
            if (settledStatus == ReleaseCatalogStatus.Error) {
                // Example: if a sync settles as Error, the next sync starts after 5 minutes. Any
                // other settled value, including null, leads to the regular 2-minute interval.
                INSTALLER_RELEASE_CATALOG_SYNC_ERROR_INTERVAL
            } else {
                INSTALLER_RELEASE_CATALOG_SYNC_INTERVAL
            }
        },
    )

    /** Requests a catalog sync and suspends until its status settles. */
    private suspend fun requestReleaseCatalogSyncAndAwaitSettledStatus(
        applicationDistributionStates: Flow<ApplicationDistributionState>,
        releaseCatalogStates: Flow<ReleaseCatalogState>,
    ): ReleaseCatalogStatus? = coroutineScope {
        // The helper runs inside coroutineScope, so this function does not return while coroutines
        // it launched in that scope are still running. A failure in any of them is rethrown to the
        // periodic loop.
        ReleaseCatalogSyncAndAwaitSettledStatus(
            applicationDistributionStates = applicationDistributionStates,
            releaseCatalogStates = releaseCatalogStates,
            container = this@InstallerContainerImpl,
        )(scope = this)
    }

    /**
     * With executeOnStartup, the first InstallProbeTick is sent as soon as the job starts, then
     * one is sent every 5 seconds.
     */
    private fun PipelineContext<EmptyState, InstallerIntent, InstallerAction>.launchPeriodicInstallProbe(): Job =
        launchPeriodic(
            interval = INSTALLER_INSTALL_PROBE_INTERVAL,
            executeOnStartup = true,
        ) {
            // This reads the property, not the constructor parameter, because this function body
            // is outside the constructor's scope.
            installationStatusStore.intent(InstallationStatusIntent.InstallProbeTick)
        }

    /**
     * Same rate and startup behaviour as the install probe, but this sends
     * ProcessRunningProbeTick, so the two checks tick independently.
     */
    private fun PipelineContext<EmptyState, InstallerIntent, InstallerAction>.launchPeriodicProcessRunningProbe(): Job =
        launchPeriodic(
            interval = INSTALLER_PROCESS_RUNNING_PROBE_INTERVAL,
            executeOnStartup = true,
        ) {
            installationStatusStore.intent(InstallationStatusIntent.ProcessRunningProbeTick)
        }

    /**
     * Launched in the pipeline's coroutine scope, so the job stops when the store stops or when
     * another job replaces it under its key.
     */
    private fun PipelineContext<EmptyState, InstallerIntent, InstallerAction>.launchCrossCardDistributionPresentationForwarding(
        releaseCatalogStates: Flow<ReleaseCatalogState>,
        installationStates: Flow<InstallationStatusState>,
        applicationDistributionStates: Flow<ApplicationDistributionState>,
    ): Job = launch {
        // The helper gets both the coroutine from launch, so it can start its own children under
        // this job, and the pipeline, so it can act on the installer store.
        forwardCrossCardDistributionPresentation(
            scope = this,
            releaseCatalogStates = releaseCatalogStates,
            installationStates = installationStates,
            applicationDistributionStates = applicationDistributionStates,
            pipeline = this@launchCrossCardDistributionPresentationForwarding,
            installer = this@InstallerContainerImpl,
        )
    }

    /**
     * Only the distribution states are passed, since this forwarding reacts to that store alone.
     */
    private fun PipelineContext<EmptyState, InstallerIntent, InstallerAction>.launchCrossCardReleaseCatalogArtifactBusyForwarding(
        applicationDistributionStates: Flow<ApplicationDistributionState>,
    ): Job = launch {
        // The pipeline and this container are passed in, so the helper can use the installer store
        // and, through the container, the child stores.
        forwardCrossCardReleaseCatalogArtifactBusy(
            pipeline = this@launchCrossCardReleaseCatalogArtifactBusyForwarding,
            applicationDistributionStates = applicationDistributionStates,
            installer = this@InstallerContainerImpl,
        )
    }

    /**
     * The named context argument does not match this member's parameters, so the call resolves to
     * another function taking the pipeline as context rather than calling itself. Unlike the two
     * jobs above, that function returns the Job itself.
     */
    private fun PipelineContext<EmptyState, InstallerIntent, InstallerAction>.launchDismissStaleReleaseCatalogSyncErrorDuringArtifactDownload(
        releaseCatalogStates: Flow<ReleaseCatalogState>,
        applicationDistributionStates: Flow<ApplicationDistributionState>,
    ): Job = this@InstallerContainerImpl.launchDismissStaleReleaseCatalogSyncErrorDuringArtifactDownload(
        context = this,
        applicationDistributionStates = applicationDistributionStates,
        releaseCatalogStates = releaseCatalogStates,
    )

    companion object {
        // Name given to configureFlowMvi for this store.
        private const val STORE_NAME = "InstallerContainer"

        /** Periodic refresh after a catalog sync attempt that did not settle with [ReleaseCatalogStatus.Error]. */
        internal val INSTALLER_RELEASE_CATALOG_SYNC_INTERVAL = 2.minutes

        /** Retry interval after [ReleaseCatalogStatus.Error]; see [INSTALLER_RELEASE_CATALOG_SYNC_INTERVAL]. */
        internal val INSTALLER_RELEASE_CATALOG_SYNC_ERROR_INTERVAL = 5.minutes

        /** Upper bound for waiting until a requested catalog sync settles. */
        internal val INSTALLER_RELEASE_CATALOG_SYNC_SETTLE_TIMEOUT = 1.minutes

        // Install probes tick every 5 seconds while polling is enabled.
        private val INSTALLER_INSTALL_PROBE_INTERVAL = 5.seconds

        // Same 5-second rate as the install probe, used for the separate process-running tick.
        private val INSTALLER_PROCESS_RUNNING_PROBE_INTERVAL = 5.seconds

        // One key for each job launched in the store's init step, six in all; a key's name ties
        // the registered job to its launcher.
        private enum class Jobs {
            ReleaseCatalogSync,
            InstallProbe,
            ProcessRunningProbe,
            CrossCardDistributionPresentation,
            CrossCardReleaseCatalogArtifactBusy,
            DismissStaleSyncError,
        }
    }

    /**
     * Dagger assisted factory. The caller passes in the three child stores, and Dagger supplies
     * the store configuration factory and the polling config from the graph.
     */
    @AssistedFactory
    internal fun interface Factory : InstallerContainer.Factory {
        override fun create(
            applicationDistributionStore: Store<
                    ApplicationDistributionState,
                    ApplicationDistributionIntent,
                    ApplicationDistributionAction
                    >,
            releaseCatalogStore: Store<ReleaseCatalogState, ReleaseCatalogIntent, ReleaseCatalogAction>,
            installationStatusStore: Store<
                    InstallationStatusState,
                    InstallationStatusIntent,
                    InstallationStatusAction
                    >,
        ): InstallerContainerImpl
    }
}
