/*
 * Declares the installer screen: it exposes the three feature cards and a slot that holds at most
 * one confirmation dialog. Its factory takes the snackbar controller that their messages go to.
 */
package com.vc.launcher.feature.installer.api.component

import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.router.slot.ChildSlot
import com.arkivanov.decompose.value.Value
import com.vc.launcher.feature.application_distribution.api.component.ApplicationDistributionComponent
import com.vc.launcher.feature.confirmation_dialog.api.component.ConfirmationDialogComponent
import com.vc.launcher.feature.installation_status.api.component.InstallationStatusComponent
import com.vc.launcher.feature.release_catalog.api.component.ReleaseCatalogComponent
import com.vc.launcher.ui.snackbar.SnackbarController

/**
 * The installer screen: the three feature cards it joins and the dialog slot above them.
 */
public interface InstallerComponent {
    public val applicationDistributionComponent: ApplicationDistributionComponent
    public val releaseCatalogComponent: ReleaseCatalogComponent
    public val installationStatusComponent: InstallationStatusComponent
    /**
     * Stays empty until the distribution card asks for confirmation; confirming or dismissing the
     * dialog empties it again, as the component tests check.
     */
    public val slots: Value<ChildSlot<*, Child>>

    public sealed interface Child {
        public class InstallerConfirmationDialog(public val component: ConfirmationDialogComponent) : Child
    }

    public fun interface Factory {
        public fun create(context: ComponentContext, snackbarController: SnackbarController): InstallerComponent
    }
}
