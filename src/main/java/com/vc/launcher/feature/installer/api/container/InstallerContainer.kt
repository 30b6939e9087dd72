/*
 * Declares the holder of the installer store, which has no state of its own and turns
 * InstallerIntents into InstallerActions. The factory wires the store to the three feature stores
 * it receives. The tests show it passing state changes between those stores and, while polling is
 * on, sending the catalog sync and the probe ticks.
 */
package com.vc.launcher.feature.installer.api.container

import com.vc.launcher.feature.application_distribution.api.container.ApplicationDistributionAction
import com.vc.launcher.feature.application_distribution.api.container.ApplicationDistributionIntent
import com.vc.launcher.feature.application_distribution.api.container.ApplicationDistributionState
import com.vc.launcher.feature.installation_status.api.container.InstallationStatusAction
import com.vc.launcher.feature.installation_status.api.container.InstallationStatusIntent
import com.vc.launcher.feature.installation_status.api.container.InstallationStatusState
import com.vc.launcher.feature.release_catalog.api.container.ReleaseCatalogAction
import com.vc.launcher.feature.release_catalog.api.container.ReleaseCatalogIntent
import com.vc.launcher.feature.release_catalog.api.container.ReleaseCatalogState
import pro.respawn.flowmvi.api.EmptyState
import pro.respawn.flowmvi.api.Store

/**
 * Holds the installer store that drives the three feature stores.
 */
public interface InstallerContainer {
    public val store: Store<EmptyState, InstallerIntent, InstallerAction>

    public interface Factory {
        // Takes the feature stores as plain stores, so the tests can pass in their own. The
        // returned store must still be started on a scope before it does any work.
        public fun create(
            applicationDistributionStore: Store<ApplicationDistributionState, ApplicationDistributionIntent, ApplicationDistributionAction>,
            releaseCatalogStore: Store<ReleaseCatalogState, ReleaseCatalogIntent, ReleaseCatalogAction>,
            installationStatusStore: Store<InstallationStatusState, InstallationStatusIntent, InstallationStatusAction>,
        ): InstallerContainer
    }
}
