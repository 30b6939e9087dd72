/*
 * Declares the release-catalog card as a FlowMVI store. The installer sends it syncs, refreshes
 * and the busy flag, and reads its status and revisions.
 */
package com.vc.launcher.feature.release_catalog.api.component

import com.arkivanov.decompose.ComponentContext
import com.vc.launcher.feature.release_catalog.api.container.ReleaseCatalogAction
import com.vc.launcher.feature.release_catalog.api.container.ReleaseCatalogIntent
import com.vc.launcher.feature.release_catalog.api.container.ReleaseCatalogState
import pro.respawn.flowmvi.api.Store

/** The card that checks which releases there are. */
public interface ReleaseCatalogComponent : Store<ReleaseCatalogState, ReleaseCatalogIntent, ReleaseCatalogAction> {

    public fun interface Factory {
        public fun create(context: ComponentContext): ReleaseCatalogComponent
    }
}
