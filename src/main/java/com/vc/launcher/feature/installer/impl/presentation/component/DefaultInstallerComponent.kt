/*
 * Assembles the installer screen from three child components and a confirmation-dialog slot, and
 * exposes the installer store as its own Store by delegation. The children are built on keyed
 * child contexts of this component and handed to the container factory as the stores it combines.
 * The resulting store is started in this component's lifecycle scope. Once constructed, coroutines
 * in that scope subscribe the installer and each child while the lifecycle is started. The dialog
 * lives in a slot driven by navigation, and its buttons feed intents back into the delegated
 * store.
 */
package com.vc.launcher.feature.installer.impl.presentation.component

import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.childContext
import com.arkivanov.decompose.router.slot.ChildSlot
import com.arkivanov.decompose.router.slot.SlotNavigation
import com.arkivanov.decompose.router.slot.childSlot
import com.arkivanov.decompose.value.Value
import com.arkivanov.essenty.lifecycle.coroutines.coroutineScope
import com.vc.launcher.feature.application_distribution.api.component.ApplicationDistributionComponent
import com.vc.launcher.feature.confirmation_dialog.api.component.ConfirmationDialogComponent
import com.vc.launcher.feature.installation_status.api.component.InstallationStatusComponent
import com.vc.launcher.feature.installer.api.component.InstallerComponent
import com.vc.launcher.feature.installer.api.container.InstallerAction
import com.vc.launcher.feature.installer.api.container.InstallerContainer
import com.vc.launcher.feature.installer.api.container.InstallerIntent
import com.vc.launcher.feature.release_catalog.api.component.ReleaseCatalogComponent
import com.vc.launcher.ui.component.AbstractComponent
import com.vc.launcher.ui.snackbar.SnackbarController
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import pro.respawn.flowmvi.api.EmptyState
import pro.respawn.flowmvi.api.Store
import pro.respawn.flowmvi.api.SubscriptionMode

/**
 * Each child defaults to a factory call on a keyed child context of context. These defaults are
 * evaluated before the delegation expression, which is how the store can receive all three
 * children as arguments.
 */
public class DefaultInstallerComponent(
    context: ComponentContext,
    snackbarController: SnackbarController,
    containerFactory: InstallerContainer.Factory,
    private val applicationDistributionComponentFactory: ApplicationDistributionComponent.Factory,
    private val releaseCatalogComponentFactory: ReleaseCatalogComponent.Factory,
    private val installationStatusComponentFactory: InstallationStatusComponent.Factory,
    private val confirmationDialogComponentFactory: ConfirmationDialogComponent.Factory,
    override val applicationDistributionComponent: ApplicationDistributionComponent =
        applicationDistributionComponentFactory.create(context.childContext(APPLICATION_DISTRIBUTION_COMPONENT_KEY)),
    override val releaseCatalogComponent: ReleaseCatalogComponent =
        releaseCatalogComponentFactory.create(context.childContext(RELEASE_CATALOG_COMPONENT_KEY)),
    override val installationStatusComponent: InstallationStatusComponent =
        installationStatusComponentFactory.create(context.childContext(INSTALLATION_STATUS_COMPONENT_KEY)),
) : InstallerComponent, Store<EmptyState, InstallerIntent, InstallerAction> by (
    /**
     * The store holds this instance's child components, so it is built with each component and runs
     * until its lifecycle is destroyed; a retained store would keep the first, destroyed children.
     */
    containerFactory.create(
        applicationDistributionStore = applicationDistributionComponent,
        releaseCatalogStore = releaseCatalogComponent,
        installationStatusStore = installationStatusComponent,
    ).store.apply { start(context.coroutineScope()) }
), AbstractComponent(
    componentContext = context,
    snackbarController = snackbarController,
) {

    init {
        // While the lifecycle is started, the installer store's actions go to InstallerStoreSubscriber,
        // the only path that opens the confirmation dialog, and each child's actions to its collector.
        val scope = coroutineScope()
        // Each subscription gets its own coroutine, so the four collectors run side by side rather
        // than one waiting on another, and all are cancelled when the lifecycle scope ends.
        scope.launch { subscribeInLifecycle(lifecycle, SubscriptionMode.Started, this@DefaultInstallerComponent) }
        scope.launch { subscribeActionsInLifecycle(lifecycle, SubscriptionMode.Started, applicationDistributionComponent) }
        scope.launch {
            subscribeActionsWithLifecycle(lifecycle, SubscriptionMode.Started, releaseCatalogComponent, this@DefaultInstallerComponent)
        }
        scope.launch {
            subscribeStoreWithLifecycle(lifecycle, SubscriptionMode.Started, installationStatusComponent, this@DefaultInstallerComponent)
        }
    }

    // Holds no child on its own. Activating SlotsConfig.InstallerConfirmationDialog makes
    // childSlot call createChildSlot, and dismissing the slot removes that dialog component.
    internal val navigation: SlotNavigation<SlotsConfig> = SlotNavigation()

    // The serializer lets the active config be saved and restored with this component's state, so
    // a dialog that was open is recreated through createChildSlot rather than lost.
    private val _slots: Value<ChildSlot<*, InstallerComponent.Child>> =
        childSlot(
            source = navigation,
            serializer = SlotsConfig.serializer(),
            childFactory = ::createChildSlot,
        )
    override val slots: Value<ChildSlot<*, InstallerComponent.Child>> = _slots

    internal fun createChildSlot(
        config: SlotsConfig,
        context: ComponentContext
    ): InstallerComponent.Child {
        // The when is exhaustive over the sealed SlotsConfig, so a new config does not compile
        // until it gets a branch here. On confirm, the download intent is sent before the dismiss
        // intent, and both buttons end with ConfirmationDialogDismiss.
        return when (config) {
            is SlotsConfig.InstallerConfirmationDialog -> InstallerComponent.Child.InstallerConfirmationDialog(
                component = confirmationDialogComponentFactory.create(
                    context,
                    onConfirm = {
                        this@DefaultInstallerComponent.intent(InstallerIntent.ProceedWithApplicationDownload)
                        this@DefaultInstallerComponent.intent(InstallerIntent.ConfirmationDialogDismiss)
                    },
                    onDismiss = {
                        this@DefaultInstallerComponent.intent(InstallerIntent.ConfirmationDialogDismiss)
                    }
                )
            )
        }
    }

    // Configs must stay serializable because childSlot persists the active one with the serializer
    // passed above.
    @Serializable
    internal sealed interface SlotsConfig {

        @Serializable
        data object InstallerConfirmationDialog : SlotsConfig
    }

    // Returns DefaultInstallerComponent rather than the interface type, so module code holding the
    // result can reach internal members such as navigation.
    public fun interface Factory : InstallerComponent.Factory {
        override fun create(
            context: ComponentContext,
            snackbarController: SnackbarController
        ): DefaultInstallerComponent
    }

    public companion object {
        internal const val DECOMPOSE_TAG: String = "Decompose/Installer"

        /**
         * These keys name the child contexts of the three children. Each must differ from the
         * others and from any other child key of this component, since Decompose registers a
         * child's state under its key and fails on a duplicate.
         */
        private const val APPLICATION_DISTRIBUTION_COMPONENT_KEY: String = "ApplicationDistributionComponent"
        private const val RELEASE_CATALOG_COMPONENT_KEY: String = "ReleaseCatalogComponent"
        private const val INSTALLATION_STATUS_COMPONENT_KEY: String = "InstallationStatusComponent"
    }
}
