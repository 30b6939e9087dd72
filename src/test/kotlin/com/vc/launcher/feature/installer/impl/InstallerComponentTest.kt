/*
 * Tests the installer component as the module builds it, using feature cards and a snackbar that
 * record what reaches them. Each test builds the component through the helper, sends actions from
 * the cards, then checks the intents they got back, the snackbar's record and the dialog slot.
 * Each test destroys the lifecycles it resumed, and the last test checks that nothing is handled
 * after that.
 */
package com.vc.launcher.feature.installer.impl

import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.essenty.instancekeeper.InstanceKeeperDispatcher
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import com.arkivanov.essenty.lifecycle.destroy
import com.arkivanov.essenty.lifecycle.resume
import com.vc.launcher.feature.application_distribution.api.container.ApplicationDistributionAction
import com.vc.launcher.feature.application_distribution.api.container.ApplicationDistributionIntent
import com.vc.launcher.feature.installation_status.api.container.InstallationStatusAction
import com.vc.launcher.feature.installation_status.api.container.InstallationStatusIntent
import com.vc.launcher.feature.installer.api.component.InstallerComponent
import com.vc.launcher.feature.installer.api.container.InstallerIntent
import com.vc.launcher.feature.installer.impl.presentation.component.DefaultInstallerComponent
import com.vc.launcher.feature.release_catalog.api.container.ReleaseCatalogAction
import com.vc.launcher.feature.release_catalog.api.container.ReleaseCatalogIntent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.test.setMain
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlin.test.assertTrue

@OptIn(ExperimentalCoroutinesApi::class)
class InstallerComponentTest {
    private val distribution = Distribution()
    private val catalog = Catalog()
    private val installationStatus = InstallationStatus()
    private val snackbar = Snackbar()
    private val lifecycle = LifecycleRegistry()

    /**
     * runTest picks up the scheduler of a test Main dispatcher, so the test's runCurrent also runs
     * the work the component dispatches to Main.
     */
    @BeforeTest
    fun setMain() = Dispatchers.setMain(StandardTestDispatcher())

    @AfterTest
    fun resetMain() = Dispatchers.resetMain()

    /** The component as the launcher makes it: through the module, on a resumed lifecycle. */
    private fun TestScope.component(
        pollingEnabled: Boolean = false,
        catalog: Catalog = this@InstallerComponentTest.catalog,
        lifecycle: LifecycleRegistry = this@InstallerComponentTest.lifecycle,
        context: DefaultComponentContext = DefaultComponentContext(lifecycle),
    ): InstallerComponent {
        // Polling is off by default so that no sync or probe intents crowd the recorded lists. The
        // dialog factory is left at installerKoin's default.
        val koin = installerKoin(distribution, catalog, installationStatus, pollingEnabled = pollingEnabled)
        val component = koin.get<InstallerComponent.Factory>().create(context, snackbar)
        // The lifecycle is resumed only after creation, and runCurrent lets the start-up
        // forwarding land before the test reads anything.
        lifecycle.resume()
        runCurrent()
        return component
    }

    /**
     * Returns null when the slot is empty; otherwise returns the dialog child's component, cast to
     * Dialog.
     */
    private fun InstallerComponent.dialog(): Dialog? =
        (slots.value.child?.instance as InstallerComponent.Child.InstallerConfirmationDialog?)?.component as Dialog?

    @Test
    fun `the module makes the component with its three children and a running installer store`() = runTest {
        val component = component(pollingEnabled = true)

        // The children are the very instances passed to installerKoin.
        assertSame(distribution, component.applicationDistributionComponent)
        assertSame(catalog, component.releaseCatalogComponent)
        assertSame(installationStatus, component.installationStatusComponent)
        // A probe tick shows the installer store started on resume and polls when polling is on.
        assertTrue(InstallationStatusIntent.InstallProbeTick in installationStatus.intents)
        lifecycle.destroy()
    }

    @Test
    fun `a component made again on a kept instance keeper drives its own new children`() = runTest {
        // Both components get the same instance keeper, so whatever the first keeps there is still
        // there for the second.
        val instanceKeeper = InstanceKeeperDispatcher()
        component(context = DefaultComponentContext(lifecycle, instanceKeeper = instanceKeeper))
        lifecycle.destroy()
        val newCatalog = Catalog()
        val newLifecycle = LifecycleRegistry()
        component(catalog = newCatalog, lifecycle = newLifecycle, context = DefaultComponentContext(newLifecycle, instanceKeeper = instanceKeeper))

        // With polling off, the only intent is the start-up busy flag, false because nothing is
        // downloading. Its arrival shows the new catalog is driven.
        assertEquals(listOf<ReleaseCatalogIntent>(ReleaseCatalogIntent.InstallerWorkspaceArtifactFlowBusyChanged(false)), newCatalog.intents)
        newLifecycle.destroy()
    }

    @Test
    fun `confirming the dialog proceeds with the download and then dismisses it, dismissing only dismisses`() = runTest {
        val component = component()
        // The distribution's request opens the slot; runCurrent lets the component react before
        // the intents are cleared.
        distribution.send(ApplicationDistributionAction.ShowInstallerConfirmationDialog)
        runCurrent()
        distribution.intents.clear()

        // Confirming proceeds and then counts as the dismissal, in that order, and closes the
        // slot.
        component.dialog()!!.onConfirm()
        runCurrent()
        assertEquals(
            listOf(
                ApplicationDistributionIntent.ProceedWithApplicationDownload,
                ApplicationDistributionIntent.HostTerminationConfirmationDismissed,
            ),
            distribution.intents,
        )
        assertNull(component.dialog())

        distribution.send(ApplicationDistributionAction.ShowInstallerConfirmationDialog)
        runCurrent()
        distribution.intents.clear()
        // Dismissing sends only the dismissal, never the download.
        component.dialog()!!.onDismiss()
        runCurrent()
        assertEquals(listOf<ApplicationDistributionIntent>(ApplicationDistributionIntent.HostTerminationConfirmationDismissed), distribution.intents)
        assertNull(component.dialog())
        lifecycle.destroy()
    }

    @Test
    fun `messages of the children and the installer reach the snackbar, with retry, dismissal and refresh`() = runTest {
        // The cast gives access to intent(), which InstallerComponent does not declare.
        val component = component() as DefaultInstallerComponent
        catalog.send(ReleaseCatalogAction.ShowMessage(Text("catalog")))
        installationStatus.send(InstallationStatusAction.ShowMessage(Text("status")))
        distribution.send(ApplicationDistributionAction.ShowMessage(Text("distribution")))
        component.intent(InstallerIntent.ShowMessage(Text("installer")))
        runCurrent()
        // Compared as a set, because the test checks only that each message arrives, not their
        // order.
        assertEquals(setOf("catalog", "status", "distribution", "installer"), snackbar.shown.map { it.first }.toSet())

        distribution.send(ApplicationDistributionAction.ShowDownloadErrorSnackbar(Text("download failed")))
        distribution.send(ApplicationDistributionAction.DismissDownloadTransientFeedback)
        distribution.send(ApplicationDistributionAction.ReleaseCatalogPresentationRefreshRequested)
        runCurrent()
        val (message, retry) = snackbar.shown.last()
        assertEquals("download failed", message)
        // Clicking Retry sends PrimaryActionClick to the distribution.
        assertEquals("Retry", retry!!.label)
        retry.onClick()
        assertEquals(ApplicationDistributionIntent.PrimaryActionClick, distribution.intents.last())
        // DismissDownloadTransientFeedback dismissed the snackbar exactly once, and
        // ReleaseCatalogPresentationRefreshRequested became Refresh for the catalog.
        assertEquals(1, snackbar.dismissed)
        assertEquals(ReleaseCatalogIntent.Refresh, catalog.intents.last())
        lifecycle.destroy()
    }

    @Test
    fun `after the lifecycle is destroyed nothing is handled`() = runTest {
        val component = component()
        // The lifecycle is destroyed before anything is sent, so these actions must neither reach
        // the snackbar nor open the dialog.
        lifecycle.destroy()
        distribution.send(ApplicationDistributionAction.ShowMessage(Text("late")))
        distribution.send(ApplicationDistributionAction.ShowInstallerConfirmationDialog)
        runCurrent()
        assertTrue(snackbar.shown.isEmpty())
        assertNull(component.dialog())
    }
}
