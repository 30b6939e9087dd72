/*
 * Collects every action from the installation-status provider and passes each to an
 * InstallationStatusActionCollector built around this component.
 */
package com.vc.launcher.feature.installer.impl.presentation.component

import com.vc.launcher.feature.installation_status.api.container.InstallationStatusAction
import com.vc.launcher.feature.installation_status.api.container.InstallationStatusIntent
import com.vc.launcher.feature.installation_status.api.container.InstallationStatusState
import pro.respawn.flowmvi.api.Provider

/**
 * Suspends until the action flow completes or the caller's coroutine is cancelled, and creates one
 * collector for each call.
 */
internal suspend fun DefaultInstallerComponent.collectInstallationStatusActions(
    provider: Provider<InstallationStatusState, InstallationStatusIntent, InstallationStatusAction>
) = provider.actions.collect(InstallationStatusActionCollector(this))
