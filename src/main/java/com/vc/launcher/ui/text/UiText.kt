package com.vc.launcher.ui.text

import java.util.ResourceBundle

/** Text for the user, resolved when it is shown. */
public interface UiText {
    public suspend fun asStringSuspend(): String

    /** A string read from a strings file on the classpath. */
    public data class Resource(val resource: StringResource) : UiText {
        override suspend fun asStringSuspend(): String =
            ResourceBundle.getBundle(resource.bundle).getString(resource.key)
    }
}

/** A string of a strings file: the file's bundle name and the key in it. */
public data class StringResource(val bundle: String, val key: String)

/** The message shown when something fails that the user cannot mend. */
public fun unexpectedErrorUiText(): UiText =
    UiText.Resource(StringResource("com.vc.launcher.ui.text.strings", "vc_launcher_unexpected_error"))
