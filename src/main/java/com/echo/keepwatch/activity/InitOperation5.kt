package com.echo.keepwatch.activity

/**
 * Holds the details page whose initOperation() InitOperationSaveCallback reruns after a save.
 */
class InitOperation5(val activity: WatchDetailsActivity)
