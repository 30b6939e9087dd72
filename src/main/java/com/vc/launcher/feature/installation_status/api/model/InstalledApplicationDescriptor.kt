/*
 * The three answers the installation-status card can give; Unknown is its starting state.
 */
package com.vc.launcher.feature.installation_status.api.model

public sealed interface InstalledApplicationDescriptor {
    public data object Installed : InstalledApplicationDescriptor
    public data object Missing : InstalledApplicationDescriptor
    public data object Unknown : InstalledApplicationDescriptor
}
