/*
 * Tracks the wait before the next attempt, backing off over consecutive failures and restoring the
 * full duration on success.
 */
package com.jetbrains.fus.reporting.defaults.retry

import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes

internal class Retrier(private val duration: Duration) {
  private var failing = false

  var delay: Duration = duration
    private set

  fun reset() = apply {
    failing = false
    delay = duration
  }

  fun retry() = apply {
    // The first failure waits one minute, then each repeat doubles, capped at duration: 1, 2, 3
    // minutes for a 3-minute cap.
    delay = minOf(if (failing) delay * 2 else 1.minutes, duration)
    failing = true
  }
}
