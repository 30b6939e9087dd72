/*
 * Declares the download-and-install card as a FlowMVI store of its own state, intents and actions,
 * so the installer can send it intents and read its state and actions. Its Factory makes one card
 * for each component context.
 */
package com.vc.launcher.feature.application_distribution.api.component

import com.arkivanov.decompose.ComponentContext
import com.vc.launcher.feature.application_distribution.api.container.ApplicationDistributionAction
import com.vc.launcher.feature.application_distribution.api.container.ApplicationDistributionIntent
import com.vc.launcher.feature.application_distribution.api.container.ApplicationDistributionState
import pro.respawn.flowmvi.api.Store

/** The card that downloads and installs the application. */
public interface ApplicationDistributionComponent :
    Store<ApplicationDistributionState, ApplicationDistributionIntent, ApplicationDistributionAction> {

    public fun interface Factory {
        public fun create(context: ComponentContext): ApplicationDistributionComponent
    }
}
