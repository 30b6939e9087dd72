package com.vc.launcher.feature.installer.impl.presentation.container
