package com.vc.launcher.feature.installer.impl.presentation.component

import com.vc.launcher.feature.release_catalog.api.container.ReleaseCatalogAction
import com.vc.launcher.feature.release_catalog.api.container.ReleaseCatalogIntent
import com.vc.launcher.feature.release_catalog.api.container.ReleaseCatalogState
import pro.respawn.flowmvi.api.Provider

internal suspend fun Provider<out ReleaseCatalogState, in ReleaseCatalogIntent, out ReleaseCatalogAction>.collectActions(component: DefaultInstallerComponent) {
    // Suspends while actions keep arriving; every action goes to one ReleaseCatalogActionCollector
    // bound to this component.
    actions.collect(ReleaseCatalogActionCollector(component))
}
