/*
 * Reduces each application distribution state to its installer-workspace artifact busy flag, drops
 * consecutive repeats, and sends each remaining value to the installer's release catalog store as
 * a busy-changed intent, with the resulting flow handed to the installer pipeline's consume.
 */
package com.vc.launcher.feature.installer.impl.presentation.container

import com.vc.launcher.feature.application_distribution.api.container.ApplicationDistributionState
import com.vc.launcher.feature.application_distribution.api.utils.isInstallerWorkspaceArtifactFlowBusy
import com.vc.launcher.feature.installer.api.container.InstallerAction
import com.vc.launcher.feature.installer.api.container.InstallerIntent
import com.vc.launcher.feature.release_catalog.api.container.ReleaseCatalogIntent

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

import pro.respawn.flowmvi.api.EmptyState
import pro.respawn.flowmvi.api.PipelineContext

/**
 * Пробрасывает признак занятости потока артефактов рабочей области установщика из контейнера раздачи в каталог релизов.
 *
 * @param pipeline Активный пайплайн контейнера установщика
 * @param applicationDistributionStates Состояния контейнера раздачи приложений
 * @param installer Текущий экземпляр контейнера установщика
 */
internal suspend fun forwardCrossCardReleaseCatalogArtifactBusy(
    pipeline: PipelineContext<EmptyState, InstallerIntent, InstallerAction>,
    applicationDistributionStates: Flow<ApplicationDistributionState>,
    installer: InstallerContainerImpl,
) {
    // Deduplication means the catalog gets an intent only when the flag flips: busy flags true,
    // true, false produce two intents (true, then false), not three. The first value always
    // passes, so the catalog learns the current flag as soon as the first state arrives.
    pipeline.consume(
        applicationDistributionStates
            .map(ApplicationDistributionState::isInstallerWorkspaceArtifactFlowBusy)
            .distinctUntilChanged()
            .onEach { busy ->
                installer.releaseCatalogStore.intent(
                    ReleaseCatalogIntent.InstallerWorkspaceArtifactFlowBusyChanged(
                        artifactFlowBusy = busy,
                    ),
                )
            },
    )
}
