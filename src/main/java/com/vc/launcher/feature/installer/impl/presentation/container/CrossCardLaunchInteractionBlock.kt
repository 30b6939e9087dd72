/*
 * Reduces the installer snapshot flow to its launchInteractionEnabled flag and tells the
 * installation status store each time that flag changes. invoke builds a map, distinctUntilChanged
 * and onEach chain over the snapshot flow and passes it to consume of the pipeline context.
 */
package com.vc.launcher.feature.installer.impl.presentation.container

import com.vc.launcher.feature.installation_status.api.container.InstallationStatusIntent
import com.vc.launcher.feature.installer.api.container.InstallerAction
import com.vc.launcher.feature.installer.api.container.InstallerIntent
import com.vc.launcher.feature.installer.impl.presentation.model.InstallerPresentationSnapshot
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import pro.respawn.flowmvi.api.EmptyState
import pro.respawn.flowmvi.api.PipelineContext

// Forwards changes of the launch interaction flag to the installation status store.
internal class CrossCardLaunchInteractionBlock(
    private val context: PipelineContext<EmptyState, InstallerIntent, InstallerAction>,
    private val snapshots: Flow<InstallerPresentationSnapshot>,
    private val container: InstallerContainerImpl,
) {
    suspend operator fun invoke() {
        // Repeats are dropped, so snapshots with flags true, true, false send only two intents,
        // true then false; the first value is always forwarded.
        context.consume(
            snapshots
                .map { it.launchInteractionEnabled }
                .distinctUntilChanged()
                .onEach { isEnabled ->
                    container.installationStatusStore.intent(
                        InstallationStatusIntent.LaunchInteractionEnabledChanged(isEnabled),
                    )
                },
        )
    }
}
