package com.vc.launcher.application_distribution.feature.api.resources

import com.vc.launcher.ui.text.StringResource

/** The application distribution feature's strings, read from strings.properties beside this package. */
public object Res {
    public object string
}

public val Res.string.vc_launcher_application_distribution_snackbar_retry: StringResource
    get() = StringResource(STRINGS, "vc_launcher_application_distribution_snackbar_retry")

private const val STRINGS = "com.vc.launcher.application_distribution.feature.api.resources.strings"
