/*
 * Defines the installation-status card's contract: the state holds what is known of the installed
 * application, starting as Unknown, and the installer drives the card through intents.
 */
package com.vc.launcher.feature.installation_status.api.container

import com.vc.launcher.feature.installation_status.api.model.InstalledApplicationDescriptor
import com.vc.launcher.ui.text.UiText
import pro.respawn.flowmvi.api.MVIAction
import pro.respawn.flowmvi.api.MVIIntent
import pro.respawn.flowmvi.api.MVIState

public data class InstallationStatusState(
    val installedApplication: InstalledApplicationDescriptor = InstalledApplicationDescriptor.Unknown,
) : MVIState

public sealed interface InstallationStatusIntent : MVIIntent {
    /**
     * While polling is on, the installer sends this at start and then every 5 seconds, as the
     * container tests expect.
     */
    public data object InstallProbeTick : InstallationStatusIntent
    public data object ProcessRunningProbeTick : InstallationStatusIntent
    public data class LaunchInteractionEnabledChanged(val isEnabled: Boolean) : InstallationStatusIntent
}

public sealed interface InstallationStatusAction : MVIAction {
    public data class ShowMessage(val message: UiText) : InstallationStatusAction
}
