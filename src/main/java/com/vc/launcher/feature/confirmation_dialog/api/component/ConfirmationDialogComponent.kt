package com.vc.launcher.feature.confirmation_dialog.api.component

import com.arkivanov.decompose.ComponentContext

/** A dialog that asks the user to confirm; it calls back with the answer. */
public interface ConfirmationDialogComponent {

    public fun interface Factory {
        public fun create(
            context: ComponentContext,
            onConfirm: () -> Unit,
            onDismiss: () -> Unit,
        ): ConfirmationDialogComponent
    }
}
