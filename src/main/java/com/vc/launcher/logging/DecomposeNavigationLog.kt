package com.vc.launcher.logging

import java.util.logging.Logger

/** Debug log of navigation, at java.util.logging's FINE level. */
public object DecomposeNavigationLog {
    private val logger = Logger.getLogger("DecomposeNavigation")

    public fun d(tag: String, message: () -> String) {
        logger.fine { "$tag: ${message()}" }
    }
}
