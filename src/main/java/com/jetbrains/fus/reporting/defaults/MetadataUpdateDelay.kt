/*
 * Wraps the Duration used as the normal, successful-case wait between metadata updates.
 */
package com.jetbrains.fus.reporting.defaults

import kotlin.time.Duration

data class MetadataUpdateDelay(val duration: Duration)
