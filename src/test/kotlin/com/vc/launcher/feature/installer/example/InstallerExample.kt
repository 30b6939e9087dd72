/*
 * Runs the installer module by hand: test cards print what they receive, a snackbar prints each
 * message, and the dialog factory confirms at once. A single click on the distribution card then
 * travels through the installer. The distribution asks for the dialog, the confirmation comes back
 * through the installer, and the distribution marks a download active and posts a message. All of
 * this runs on one named ui thread set as Main, and the run is torn down in order at the end.
 */
package com.vc.launcher.feature.installer.example

import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import com.arkivanov.essenty.lifecycle.destroy
import com.arkivanov.essenty.lifecycle.resume
import com.vc.launcher.feature.application_distribution.api.container.ApplicationDistributionAction
import com.vc.launcher.feature.application_distribution.api.container.ApplicationDistributionIntent
import com.vc.launcher.feature.application_distribution.api.container.ApplicationDistributionState
import com.vc.launcher.feature.application_distribution.api.model.ApplicationDistributionDownloadState
import com.vc.launcher.feature.confirmation_dialog.api.component.ConfirmationDialogComponent
import com.vc.launcher.feature.installation_status.api.container.InstallationStatusIntent
import com.vc.launcher.feature.installer.api.component.InstallerComponent
import com.vc.launcher.feature.installer.impl.Catalog
import com.vc.launcher.feature.installer.impl.Dialog
import com.vc.launcher.feature.installer.impl.Distribution
import com.vc.launcher.feature.installer.impl.InstallationStatus
import com.vc.launcher.feature.installer.impl.Text
import com.vc.launcher.feature.installer.impl.installerKoin
import com.vc.launcher.feature.release_catalog.api.container.ReleaseCatalogIntent
import com.vc.launcher.feature.release_catalog.api.model.ReleaseCatalogStatus
import com.vc.launcher.ui.snackbar.SnackbarAction
import com.vc.launcher.ui.snackbar.SnackbarController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import java.util.concurrent.Executors

/** Plays the launcher's root: siblings, snackbar and dialog handed to the installer module, then one click. */
@OptIn(ExperimentalCoroutinesApi::class)
fun main() {
    // A thread made from main is not a daemon, so this executor must be shut down at the end or
    // the JVM will not exit.
    val uiThread = Executors.newSingleThreadExecutor { Thread(it, "ui") }
    val ui = uiThread.asCoroutineDispatcher()
    Dispatchers.setMain(ui)
    // The catalog's coroutines run here. SupervisorJob stops one failing child from cancelling the
    // others.
    val siblings = CoroutineScope(ui + SupervisorJob())

    val catalog = object : Catalog() {
        override fun onIntent(intent: ReleaseCatalogIntent) {
            println("release catalog <- $intent")
            if (intent != ReleaseCatalogIntent.SyncReleaseCatalog) return
            siblings.launch {
                // Moves from Checking to UpdateAvailable with remote revision 2.0 after 200 ms,
                // well inside the 1 second that main waits below.
                states.value = states.value.copy(status = ReleaseCatalogStatus.Checking)
                delay(200)
                states.value = states.value.copy(status = ReleaseCatalogStatus.UpdateAvailable, remoteRevision = "2.0")
                println("release catalog: sync settled with ${states.value.status}")
            }
        }
    }
    val distribution = object : Distribution() {
        override fun onIntent(intent: ApplicationDistributionIntent) {
            println("distribution <- $intent")
            when (intent) {
                // The click asks the host for the confirmation dialog instead of starting the
                // download at once.
                ApplicationDistributionIntent.PrimaryActionClick ->
                    send(ApplicationDistributionAction.ShowInstallerConfirmationDialog)
                ApplicationDistributionIntent.ProceedWithApplicationDownload -> {
                    // Marks the download active; the installer passes this to the catalog as the
                    // busy flag.
                    states.value = ApplicationDistributionState(ApplicationDistributionDownloadState.ActiveDownload)
                    send(ApplicationDistributionAction.ShowMessage(Text("Downloading version 2.0")))
                }
                else -> Unit
            }
        }
    }
    val installationStatus = object : InstallationStatus() {
        override fun onIntent(intent: InstallationStatusIntent) = println("installation status <- $intent")
    }
    val snackbar = object : SnackbarController {
        override fun show(message: String, action: SnackbarAction?) = println("snackbar: $message")
        override fun dismiss() = println("snackbar dismissed")
    }
    // Confirms while the dialog is still being created, before the Dialog is returned, to play a
    // user who accepts at once.
    val dialogs = ConfirmationDialogComponent.Factory { _, onConfirm, onDismiss ->
        println("confirmation dialog opened; the user confirms")
        onConfirm()
        Dialog(onConfirm, onDismiss)
    }

    val koin = installerKoin(distribution, catalog, installationStatus, dialogs)
    val lifecycle = LifecycleRegistry()
    // Creates, resumes and clicks the component on the ui thread, and main blocks until the block
    // ends.
    runBlocking(ui) {
        val installer = koin.get<InstallerComponent.Factory>().create(DefaultComponentContext(lifecycle), snackbar)
        lifecycle.resume()
        installer.applicationDistributionComponent.intent(ApplicationDistributionIntent.PrimaryActionClick)
        // Gives the 200 ms sync and the click's chain time to finish before the lifecycle ends.
        delay(1_000)
        lifecycle.destroy()
        println("lifecycle destroyed")
    }
    // Tears down in reverse order of setup: the card coroutines first, then the module, Main, and
    // the thread.
    siblings.cancel()
    koin.close()
    Dispatchers.resetMain()
    uiThread.shutdown()
}
