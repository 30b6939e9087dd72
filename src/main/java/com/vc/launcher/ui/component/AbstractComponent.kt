package com.vc.launcher.ui.component

import com.arkivanov.decompose.ComponentContext
import com.vc.launcher.ui.snackbar.SnackbarAction
import com.vc.launcher.ui.snackbar.SnackbarController
import com.vc.launcher.ui.text.UiText

/**
 * Base of the launcher's components: a component context that can show and hide the snackbar.
 */
public abstract class AbstractComponent(
    componentContext: ComponentContext,
    private val snackbarController: SnackbarController,
) : ComponentContext by componentContext {

    public suspend fun showMessage(message: UiText, action: SnackbarAction? = null) {
        snackbarController.show(message.asStringSuspend(), action)
    }

    public fun dismissSnackbar() {
        snackbarController.dismiss()
    }
}
