/*
 * Forwards installation status actions to the installer component. ShowMessage, the only case
 * handled, goes through the component's showMessage, and the collector itself holds no state.
 */
package com.vc.launcher.feature.installer.impl.presentation.component

import com.vc.launcher.feature.installation_status.api.container.InstallationStatusAction

import kotlinx.coroutines.flow.FlowCollector

internal class InstallationStatusActionCollector(
    private val component: DefaultInstallerComponent,
) : FlowCollector<InstallationStatusAction> {

    override suspend fun emit(action: InstallationStatusAction) {
        when (action) {
            is InstallationStatusAction.ShowMessage -> {
                component.showMessage(action.message)
            }
        }
    }
}
