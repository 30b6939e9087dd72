/*
 * Registers the installer feature in Koin by binding the implementation factories to their api
 * interfaces. Callers supply the runtime pieces, such as the stores or the component context and
 * snackbar controller. The remaining constructor arguments are resolved by type from the Koin
 * graph.
 */
package com.vc.launcher.feature.installer.impl.di

import com.vc.launcher.feature.installer.api.component.InstallerComponent
import com.vc.launcher.feature.installer.api.container.InstallerContainer
import com.vc.launcher.feature.installer.impl.presentation.component.DefaultInstallerComponent
import com.vc.launcher.feature.installer.impl.presentation.container.InstallerContainerImpl
import com.vc.launcher.feature.installer.impl.presentation.model.InstallerPeriodicPollingConfig
import org.koin.dsl.bind
import org.koin.dsl.module

val installerFeatureModule = module {
    // A single definition, so every container built here shares one polling config with polling
    // enabled.
    single {
        InstallerPeriodicPollingConfig(
            enabled = true,
        )
    }

    factory {
        // The get() calls inside this lambda run each time the factory is invoked, not when the
        // definition is registered.
        InstallerContainerImpl.Factory { appDistrStore, releaseCatalogStore, installationStatusStore ->
            InstallerContainerImpl(
                storeConfigurationFactory = get(),
                applicationDistributionStore = appDistrStore,
                releaseCatalogStore = releaseCatalogStore,
                installationStatusStore = installationStatusStore,
                periodicPollingConfig = get(),
            )
        }
    } bind InstallerContainer.Factory::class

    factory {
        // Factory dependencies are resolved per component creation; a missing definition fails
        // only at that call.
        DefaultInstallerComponent.Factory { componentContext, snackbarController ->
            DefaultInstallerComponent(
                context = componentContext,
                snackbarController = snackbarController,
                containerFactory = get(),
                applicationDistributionComponentFactory = get(),
                releaseCatalogComponentFactory = get(),
                installationStatusComponentFactory = get(),
                confirmationDialogComponentFactory = get(),
            )
        }
    } bind InstallerComponent.Factory::class
}
