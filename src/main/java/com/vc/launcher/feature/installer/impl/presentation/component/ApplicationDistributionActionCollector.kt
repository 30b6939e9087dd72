/*
 * Turns each action from the application distribution store into a call on the owning
 * DefaultInstallerComponent. Depending on the action, it sends an installer intent, uses the
 * component's snackbar methods or refreshes the release catalog child. The collector keeps no
 * state of its own, so every emit works only through the component it was built with.
 */
package com.vc.launcher.feature.installer.impl.presentation.component

import com.vc.launcher.application_distribution.feature.api.resources.Res
import com.vc.launcher.application_distribution.feature.api.resources.vc_launcher_application_distribution_snackbar_retry
import com.vc.launcher.feature.application_distribution.api.container.ApplicationDistributionAction
import com.vc.launcher.feature.application_distribution.api.container.ApplicationDistributionIntent
import com.vc.launcher.feature.installer.api.container.InstallerIntent
import com.vc.launcher.feature.release_catalog.api.container.ReleaseCatalogIntent
import com.vc.launcher.ui.snackbar.SnackbarAction
import com.vc.launcher.ui.text.UiText

import kotlinx.coroutines.flow.FlowCollector

internal class ApplicationDistributionActionCollector(
    private val component: DefaultInstallerComponent,
) : FlowCollector<ApplicationDistributionAction> {

    override suspend fun emit(action: ApplicationDistributionAction) {
        when (action) {
            is ApplicationDistributionAction.ShowInstallerConfirmationDialog -> {
                // The dialog is not opened here; the request is first routed through the
                // installer's own intent handling.
                component.intent(InstallerIntent.ShowInstallerConfirmationDialog)
            }

            is ApplicationDistributionAction.ShowDownloadErrorSnackbar -> {
                // The retry label is looked up with a suspending call before the snackbar is
                // shown. Tapping retry sends PrimaryActionClick back to the distribution component
                // instead of retrying here.
                component.showMessage(
                    message = action.message,
                    action = SnackbarAction(
                        label = UiText.Resource(Res.string.vc_launcher_application_distribution_snackbar_retry).asStringSuspend(),
                        onClick = {
                            component.applicationDistributionComponent.intent(
                                ApplicationDistributionIntent.PrimaryActionClick
                            )
                        },
                    ),
                )
            }

            is ApplicationDistributionAction.ShowMessage -> {
                component.showMessage(action.message)
            }

            is ApplicationDistributionAction.ReleaseCatalogPresentationRefreshRequested -> {
                // A refresh request from distribution becomes a Refresh intent on the release
                // catalog component.
                component.releaseCatalogComponent.intent(ReleaseCatalogIntent.Refresh)
            }

            is ApplicationDistributionAction.DismissDownloadTransientFeedback -> {
                // Clears whatever snackbar is showing, including one opened by
                // ShowDownloadErrorSnackbar above.
                component.dismissSnackbar()
            }
        }
    }
}
