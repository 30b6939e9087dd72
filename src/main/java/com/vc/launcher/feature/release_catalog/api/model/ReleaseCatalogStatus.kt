/*
 * The catalog's sync phases; ApplicationDistributionSyncStatus mirrors them.
 */
package com.vc.launcher.feature.release_catalog.api.model

public enum class ReleaseCatalogStatus { Idle, Checking, UpToDate, UpdateAvailable, Error }
