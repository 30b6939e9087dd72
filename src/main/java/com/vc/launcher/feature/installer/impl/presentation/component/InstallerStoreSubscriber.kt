/*
 * Subscribes to the installer store and maps each InstallerAction to one response: slot
 * navigation, an intent to the application distribution component, or a message. The confirmation
 * dialog lives in the component's slot: showing it sets the slot config, and dismissing it clears
 * the slot and then notifies distribution.
 */
package com.vc.launcher.feature.installer.impl.presentation.component

import com.vc.launcher.feature.application_distribution.api.container.ApplicationDistributionIntent
import com.vc.launcher.feature.installer.api.container.InstallerAction
import com.vc.launcher.feature.installer.api.container.InstallerIntent
import com.vc.launcher.logging.DecomposeNavigationLog

import kotlinx.coroutines.CoroutineScope

import pro.respawn.flowmvi.api.EmptyState
import pro.respawn.flowmvi.api.ImmutableStore

internal class InstallerStoreSubscriber(
    private val store: ImmutableStore<EmptyState, InstallerIntent, InstallerAction>,
    private val component: DefaultInstallerComponent,
) {
    /**
     * Suspends until the subscription job finishes, because it joins the job that subscribe
     * returns. Cancelling the calling coroutine therefore also ends the collection.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        store.subscribe(scope) {
            actions.collect { action ->
                when (action) {
                    is InstallerAction.ShowInstallerConfirmationDialog -> {
                        DecomposeNavigationLog.d(DefaultInstallerComponent.DECOMPOSE_TAG) {
                            "show installer confirmation slot"
                        }
                        // The transformer ignores the current config and always puts the
                        // confirmation dialog in the slot. The completion callback is left empty.
                        component.navigation.navigate(
                            transformer = {
                                DefaultInstallerComponent.SlotsConfig.InstallerConfirmationDialog
                            },
                            onComplete = { _, _ -> },
                        )
                    }

                    is InstallerAction.ConfirmationDialogDismiss -> {
                        DecomposeNavigationLog.d(DefaultInstallerComponent.DECOMPOSE_TAG) {
                            "dismiss installer confirmation slot"
                        }
                        // Returning null empties the slot, which closes the dialog whatever config
                        // it held.
                        component.navigation.navigate(
                            transformer = {
                                null
                            },
                            onComplete = { _, _ -> },
                        )
                        // Runs after the slot is cleared, so distribution learns that the host
                        // termination confirmation was turned down.
                        component.applicationDistributionComponent.intent(
                            ApplicationDistributionIntent.HostTerminationConfirmationDismissed
                        )
                    }

                    is InstallerAction.ProceedWithApplicationDownload -> {
                        // A confirmed dialog only forwards the intent; the slot is not cleared in
                        // this branch.
                        component.applicationDistributionComponent.intent(
                            ApplicationDistributionIntent.ProceedWithApplicationDownload
                        )
                    }

                    is InstallerAction.ShowMessage -> {
                        component.showMessage(action.message)
                    }
                }
            }
        }.join()
    }
}
