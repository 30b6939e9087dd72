/*
 * Declares the installation-status card as a FlowMVI store. The installer sends it probe ticks and
 * the launch flag, and it shows the card's ShowMessage actions in the snackbar.
 */
package com.vc.launcher.feature.installation_status.api.component

import com.arkivanov.decompose.ComponentContext
import com.vc.launcher.feature.installation_status.api.container.InstallationStatusAction
import com.vc.launcher.feature.installation_status.api.container.InstallationStatusIntent
import com.vc.launcher.feature.installation_status.api.container.InstallationStatusState
import pro.respawn.flowmvi.api.Store

/** The card that tells whether the application is installed and running. */
public interface InstallationStatusComponent :
    Store<InstallationStatusState, InstallationStatusIntent, InstallationStatusAction> {

    public fun interface Factory {
        public fun create(context: ComponentContext): InstallationStatusComponent
    }
}
