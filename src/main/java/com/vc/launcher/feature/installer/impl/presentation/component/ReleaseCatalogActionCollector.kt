/*
 * Forwards release catalog actions to the installer component. ShowMessage, the only case handled,
 * is shown through the component's showMessage, and the collector keeps no state of its own.
 */
package com.vc.launcher.feature.installer.impl.presentation.component

import com.vc.launcher.feature.release_catalog.api.container.ReleaseCatalogAction

import kotlinx.coroutines.flow.FlowCollector

internal class ReleaseCatalogActionCollector(
    private val component: DefaultInstallerComponent,
) : FlowCollector<ReleaseCatalogAction> {

    override suspend fun emit(action: ReleaseCatalogAction) {
        when (action) {
            is ReleaseCatalogAction.ShowMessage -> {
                component.showMessage(action.message)
            }
        }
    }
}
