package com.echo.keepwatch.activity

/**
 * Holds the details page whose initOperation() InitOperationSaveCallback reruns after a save.
 */
class WatchDetailsHolder(val activity: WatchDetailsActivity)
