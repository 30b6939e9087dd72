/*
 * Defines the installer store's intents and actions. Each intent becomes the action of the same
 * name, in the order the intents were sent, as the container test checks.
 */
package com.vc.launcher.feature.installer.api.container

import com.vc.launcher.ui.text.UiText
import pro.respawn.flowmvi.api.MVIAction
import pro.respawn.flowmvi.api.MVIIntent

public sealed interface InstallerIntent : MVIIntent {
    public data class ShowMessage(val message: UiText) : InstallerIntent
    public data object ShowInstallerConfirmationDialog : InstallerIntent
    public data object ProceedWithApplicationDownload : InstallerIntent
    public data object ConfirmationDialogDismiss : InstallerIntent
}

/**
 * The component test shows that ShowMessage reaches the snackbar.
 */
public sealed interface InstallerAction : MVIAction {
    public data class ShowMessage(val message: UiText) : InstallerAction
    public data object ShowInstallerConfirmationDialog : InstallerAction
    public data object ProceedWithApplicationDownload : InstallerAction
    public data object ConfirmationDialogDismiss : InstallerAction
}
