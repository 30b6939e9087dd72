package com.vc.launcher.feature.installer.impl.presentation.container

import com.vc.launcher.feature.application_distribution.api.container.ApplicationDistributionState
import com.vc.launcher.feature.installation_status.api.container.InstallationStatusState
import com.vc.launcher.feature.installer.api.container.InstallerAction
import com.vc.launcher.feature.installer.api.container.InstallerIntent
import com.vc.launcher.feature.installer.impl.presentation.utils.mapToInstallerPresentationSnapshot
import com.vc.launcher.feature.release_catalog.api.container.ReleaseCatalogState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

import pro.respawn.flowmvi.api.EmptyState
import pro.respawn.flowmvi.api.PipelineContext

/**
 * Собирает снимок отображения установщика из состояний трёх контейнеров и передаёт его в два дочерних потока.
 *
 * @param scope Скоуп, в котором запускаются дочерние потоки
 * @param releaseCatalogStates Состояния контейнера каталога релизов
 * @param installationStates Состояния контейнера статуса установки
 * @param applicationDistributionStates Состояния контейнера раздачи приложений
 * @param pipeline Активный пайплайн контейнера установщика
 * @param installer Текущий экземпляр контейнера установщика
 */
internal fun forwardCrossCardDistributionPresentation(
    scope: CoroutineScope,
    releaseCatalogStates: Flow<ReleaseCatalogState>,
    installationStates: Flow<InstallationStatusState>,
    applicationDistributionStates: Flow<ApplicationDistributionState>,
    pipeline: PipelineContext<EmptyState, InstallerIntent, InstallerAction>,
    installer: InstallerContainerImpl,
) {
    // combine emits nothing until each of the three flows has emitted once. After that, any single
    // change re-maps all three latest states. distinctUntilChanged then drops a snapshot equal to
    // the previous one, so children only see real changes.
    val mapped = combine(
        flow = releaseCatalogStates,
        flow2 = installationStates,
        flow3 = applicationDistributionStates,
    ) { releaseState, installationStatusState, distributionState ->
        mapToInstallerPresentationSnapshot(
            releaseCatalogState = releaseState,
            installationState = installationStatusState,
            applicationDistributionState = distributionState,
        )
    }.distinctUntilChanged()
    // mapped is cold, so each launch collects it separately. The three sources are subscribed to
    // and mapped once per child, twice in all.
    scope.launch { CrossCardForwardingBlock(pipeline, mapped, installer)() }
    // Both children run independently in scope, and cancelling scope stops both.
    scope.launch { CrossCardLaunchInteractionBlock(pipeline, mapped, installer)() }
}
