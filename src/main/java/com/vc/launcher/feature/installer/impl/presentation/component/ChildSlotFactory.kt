/*
 * Adapts DefaultInstallerComponent.createChildSlot to the (config, context) -> Child function
 * type. It only delegates and adds no caching or checks of its own.
 */
package com.vc.launcher.feature.installer.impl.presentation.component

import com.arkivanov.decompose.ComponentContext
import com.vc.launcher.feature.installer.api.component.InstallerComponent

internal class ChildSlotFactory(
    private val component: DefaultInstallerComponent,
) : (DefaultInstallerComponent.SlotsConfig, ComponentContext) -> InstallerComponent.Child {
    override fun invoke(
        config: DefaultInstallerComponent.SlotsConfig,
        context: ComponentContext,
    ): InstallerComponent.Child = component.createChildSlot(config, context)
}
