package com.vc.launcher.ui.snackbar

/** Shows the launcher's snackbar; the launcher's root hands it in. */
public interface SnackbarController {
    public fun show(message: String, action: SnackbarAction?)
    public fun dismiss()
}

/** The snackbar's button: its label and what a click does. */
public class SnackbarAction(
    public val label: String,
    public val onClick: () -> Unit,
)
