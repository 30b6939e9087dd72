/*
 * Tests the installer store on its own, built by the module's factory over recording feature
 * stores and started on the test's background scope in virtual time. Helpers set the cards' state
 * and run pending work. The tests then count what the store sent: syncs, probe ticks, forwarded
 * snapshots, busy flags and refreshes. Together they pin down the polling schedule, the rule of no
 * sync during a download, the forwarding of distinct values only, and the store going on after a
 * card fails.
 */
package com.vc.launcher.feature.installer.impl

import com.vc.launcher.feature.application_distribution.api.container.ApplicationDistributionIntent
import com.vc.launcher.feature.application_distribution.api.container.ApplicationDistributionState
import com.vc.launcher.feature.application_distribution.api.model.ApplicationDistributionDownloadState
import com.vc.launcher.feature.application_distribution.api.model.ApplicationDistributionInstallationStatus
import com.vc.launcher.feature.application_distribution.api.model.ApplicationDistributionSyncStatus
import com.vc.launcher.feature.installation_status.api.container.InstallationStatusIntent
import com.vc.launcher.feature.installer.api.container.InstallerAction
import com.vc.launcher.feature.installer.api.container.InstallerContainer
import com.vc.launcher.feature.installer.api.container.InstallerIntent
import com.vc.launcher.feature.release_catalog.api.container.ReleaseCatalogIntent
import com.vc.launcher.feature.release_catalog.api.model.ReleaseCatalogStatus
import com.vc.launcher.ui.text.unexpectedErrorUiText
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import pro.respawn.flowmvi.api.EmptyState
import pro.respawn.flowmvi.api.Store
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

@OptIn(ExperimentalCoroutinesApi::class)
class InstallerContainerTest {
    private val distribution = Distribution()
    private val installationStatus = InstallationStatus()
    /**
     * A catalog whose sync can throw, used by the failure test. The intents list still fills,
     * which the sync counts rely on.
     */
    private val catalog = object : Catalog() {
        var unreachable = false

        override fun onIntent(intent: ReleaseCatalogIntent) {
            if (unreachable && intent == ReleaseCatalogIntent.SyncReleaseCatalog) error("release catalog unreachable")
        }
    }

    /** The installer store as the module's factory builds it, started on the test's virtual time. */
    private fun TestScope.startStore(pollingEnabled: Boolean = true): Store<EmptyState, InstallerIntent, InstallerAction> {
        val store = installerKoin(distribution, catalog, installationStatus, pollingEnabled = pollingEnabled)
            .get<InstallerContainer.Factory>()
            .create(distribution, catalog, installationStatus)
            .store
        // backgroundScope is cancelled when runTest ends, so the store's endless polling does not
        // keep the test from finishing.
        store.start(backgroundScope)
        runCurrent()
        return store
    }

    /**
     * advanceTimeBy stops just short of work due at the end time; runCurrent then runs that work
     * as well.
     */
    private fun TestScope.after(time: Duration) {
        advanceTimeBy(time)
        runCurrent()
    }

    /**
     * Each call is one state the store sees, and runCurrent lets the store react before the next
     * call.
     */
    private fun TestScope.catalogStatus(status: ReleaseCatalogStatus, remoteRevision: String? = null) {
        catalog.states.value = catalog.states.value.copy(status = status, remoteRevision = remoteRevision)
        runCurrent()
    }

    private fun TestScope.download(active: Boolean) {
        distribution.states.value = ApplicationDistributionState(
            if (active) ApplicationDistributionDownloadState.ActiveDownload else ApplicationDistributionDownloadState.Idle,
        )
        runCurrent()
    }

    /**
     * Counts only sync requests, so busy flags and refreshes sent to the catalog do not skew the
     * tally.
     */
    private fun syncs() = catalog.intents.count { it == ReleaseCatalogIntent.SyncReleaseCatalog }
    private fun ticks(tick: InstallationStatusIntent) = installationStatus.intents.count { it == tick }

    @Test
    fun `catalog sync runs at start and again 2 minutes after it settled`() = runTest {
        startStore()
        assertEquals(1, syncs())
        catalogStatus(ReleaseCatalogStatus.Checking)
        catalogStatus(ReleaseCatalogStatus.UpToDate)

        // Exactly 2 minutes after UpToDate, the second sync is due but has not run yet; runCurrent
        // runs it.
        advanceTimeBy(2.minutes)
        assertEquals(1, syncs())
        runCurrent()
        assertEquals(2, syncs())
    }

    @Test
    fun `catalog sync comes 5 minutes after an Error and 2 minutes after the 1 minute wait ran out`() = runTest {
        startStore()
        catalogStatus(ReleaseCatalogStatus.Checking)
        // After an Error the wait is 5 minutes: there is no sync at 4 minutes, and the second sync
        // comes at 5.
        catalogStatus(ReleaseCatalogStatus.Error)
        after(4.minutes)
        assertEquals(1, syncs())
        after(1.minutes)
        assertEquals(2, syncs())

        // This sync never settles: the wait ends after 1 minute, the next sync comes 2 minutes later.
        after(2.minutes + 59.seconds)
        assertEquals(2, syncs())
        after(1.seconds)
        // 2:59 plus 1 s makes 3 minutes after the second sync: the 1-minute wait plus the 2-minute
        // pause.
        assertEquals(3, syncs())
    }

    @Test
    fun `no catalog sync is sent while the artifact flow is busy`() = runTest {
        // The download is already active when the store starts, so even the start-up sync is held
        // back.
        download(active = true)
        startStore()
        after(2.minutes)
        assertEquals(0, syncs())

        download(active = false)
        after(2.minutes)
        assertEquals(1, syncs())
    }

    @Test
    fun `install and process probes tick at start and every 5 seconds`() = runTest {
        startStore()
        assertEquals(1, ticks(InstallationStatusIntent.InstallProbeTick))
        assertEquals(1, ticks(InstallationStatusIntent.ProcessRunningProbeTick))
        after(5.seconds)
        assertEquals(2, ticks(InstallationStatusIntent.InstallProbeTick))
        assertEquals(2, ticks(InstallationStatusIntent.ProcessRunningProbeTick))
    }

    @Test
    fun `with polling off neither sync nor probes run, forwarding still does`() = runTest {
        startStore(pollingEnabled = false)
        // Ten minutes covers every interval the polling uses, so silence means polling is off.
        after(10.minutes)
        assertEquals(0, syncs())
        assertEquals(0, ticks(InstallationStatusIntent.InstallProbeTick) + ticks(InstallationStatusIntent.ProcessRunningProbeTick))
        // The start-up forwarding still happened; Unknown is the installation-status card's
        // starting state.
        assertEquals(ApplicationDistributionIntent.InstallationStatusChanged(ApplicationDistributionInstallationStatus.Unknown), distribution.intents.last())
        assertEquals(ReleaseCatalogIntent.InstallerWorkspaceArtifactFlowBusyChanged(false), catalog.intents.last())
    }

    @Test
    fun `each distinct snapshot is forwarded to the distribution and the launch flag to installation status`() = runTest {
        startStore(pollingEnabled = false)
        // r1 and r2 under Checking both become Checking with a revision, so only the first is
        // forwarded.
        catalogStatus(ReleaseCatalogStatus.Checking, remoteRevision = "r1")
        catalogStatus(ReleaseCatalogStatus.Checking, remoteRevision = "r2")
        catalogStatus(ReleaseCatalogStatus.UpToDate, remoteRevision = "r2")
        // Starting the download makes a new snapshot, so UpToDate with a revision is sent a second
        // time.
        download(active = true)
        catalogStatus(ReleaseCatalogStatus.Error, remoteRevision = "r2")

        fun sent(status: ApplicationDistributionSyncStatus, hasRemoteRevision: Boolean) = listOf(
            ApplicationDistributionIntent.SyncStatusChanged(status, hasRemoteRevision),
            ApplicationDistributionIntent.InstallationStatusChanged(ApplicationDistributionInstallationStatus.Unknown),
        )
        // The Error during the download is shown as Checking.
        assertEquals(
            sent(ApplicationDistributionSyncStatus.Idle, false) + sent(ApplicationDistributionSyncStatus.Checking, true) +
                sent(ApplicationDistributionSyncStatus.UpToDate, true) + sent(ApplicationDistributionSyncStatus.UpToDate, true) +
                sent(ApplicationDistributionSyncStatus.Checking, true),
            distribution.intents,
        )
        // The launch flag is on at Idle, off during Checking, on at UpToDate, and off once the
        // download starts. The Error during the download changes nothing, so there is no fifth
        // value.
        assertEquals(
            listOf(true, false, true, false),
            installationStatus.intents.map { (it as InstallationStatusIntent.LaunchInteractionEnabledChanged).isEnabled },
        )
    }

    @Test
    fun `changes of the artifact flow busy flag go to the release catalog`() = runTest {
        startStore(pollingEnabled = false)
        download(active = true)
        // A second active state repeats the flag, so nothing new is sent.
        download(active = true)
        download(active = false)
        assertEquals(
            listOf(false, true, false),
            catalog.intents.map { (it as ReleaseCatalogIntent.InstallerWorkspaceArtifactFlowBusyChanged).artifactFlowBusy },
        )
    }

    @Test
    fun `a catalog Error during a download sends one Refresh per onset`() = runTest {
        startStore(pollingEnabled = false)
        catalogStatus(ReleaseCatalogStatus.Error)
        download(active = true)
        // Error came before the download, so there is one onset: the count stays at 1.
        catalogStatus(ReleaseCatalogStatus.Error, remoteRevision = "r1")
        assertEquals(1, catalog.intents.count { it == ReleaseCatalogIntent.Refresh })

        catalogStatus(ReleaseCatalogStatus.UpToDate)
        // Leaving Error for UpToDate and then coming back is a new onset, which gives the second
        // Refresh.
        catalogStatus(ReleaseCatalogStatus.Error)
        assertEquals(2, catalog.intents.count { it == ReleaseCatalogIntent.Refresh })
    }

    @Test
    fun `intents become actions, a failure shows the unexpected-error message and the store goes on`() = runTest {
        catalog.unreachable = true
        val store = startStore()
        val message = Text("hello")
        listOf(
            InstallerIntent.ShowMessage(message),
            InstallerIntent.ShowInstallerConfirmationDialog,
            InstallerIntent.ProceedWithApplicationDownload,
            InstallerIntent.ConfirmationDialogDismiss,
        ).forEach(store::intent)
        val actions = mutableListOf<InstallerAction>()
        // Subscribed after the intents were sent; the actions still arrive, in the order the
        // assertion below expects.
        store.subscribe(backgroundScope) { this.actions.collect { actions += it } }
        after(5.seconds)

        assertEquals(
            listOf(
                InstallerAction.ShowMessage(unexpectedErrorUiText()),
                InstallerAction.ShowMessage(message),
                InstallerAction.ShowInstallerConfirmationDialog,
                InstallerAction.ProceedWithApplicationDownload,
                InstallerAction.ConfirmationDialogDismiss,
            ),
            actions,
        )
        // The second probe tick, at 5 seconds, shows the store kept running after the failure.
        assertEquals(2, ticks(InstallationStatusIntent.InstallProbeTick))
    }
}
