/*
 * Handles any installer pipeline failure by sending the generic unexpected-error text as a message
 * action.
 */
package com.vc.launcher.feature.installer.impl.presentation.container

import com.vc.launcher.feature.installer.api.container.InstallerAction
import com.vc.launcher.feature.installer.api.container.InstallerIntent
import com.vc.launcher.ui.text.unexpectedErrorUiText
import pro.respawn.flowmvi.api.EmptyState
import pro.respawn.flowmvi.api.PipelineContext

internal class ShowUnexpectedErrorMessageOnFailure {
    suspend operator fun invoke(
        pipeline: PipelineContext<EmptyState, InstallerIntent, InstallerAction>,
        exception: Exception
    ): Exception? {
        pipeline.action(InstallerAction.ShowMessage(unexpectedErrorUiText()))
        // Returning null treats the exception as handled rather than rethrowing it.
        return null
    }
}
