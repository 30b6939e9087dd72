/*
 * Turns each installer intent into the installer action of the same name on the store pipeline;
 * the state is EmptyState, so nothing else changes.
 */
package com.vc.launcher.feature.installer.impl.presentation.container

import com.vc.launcher.feature.installer.api.container.InstallerAction
import com.vc.launcher.feature.installer.api.container.InstallerIntent
import pro.respawn.flowmvi.api.EmptyState
import pro.respawn.flowmvi.api.MVIIntent
import pro.respawn.flowmvi.api.PipelineContext

class InstallerIntentReducer(private val consume: Boolean) {

    suspend operator fun invoke(
        pipeline: PipelineContext<EmptyState, InstallerIntent, InstallerAction>,
        intent: InstallerIntent
    ): MVIIntent? {
        // Each of the four intent types sends exactly one action, and ShowMessage passes its
        // message on unchanged.
        when (intent) {
            is InstallerIntent.ShowMessage -> {
                pipeline.action(InstallerAction.ShowMessage(intent.message))
            }

            is InstallerIntent.ShowInstallerConfirmationDialog -> pipeline.action(
                InstallerAction.ShowInstallerConfirmationDialog,
            )

            is InstallerIntent.ProceedWithApplicationDownload -> pipeline.action(
                InstallerAction.ProceedWithApplicationDownload
            )

            is InstallerIntent.ConfirmationDialogDismiss -> pipeline.action(
                InstallerAction.ConfirmationDialogDismiss
            )
        }
        // Returning null consumes the intent; returning it lets later pipeline stages see it too.
        return if (consume) null else intent
    }
}
