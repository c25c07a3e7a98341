package com.jetbrains.fus.reporting.defaults.retry

import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes

/** After a failure, waits one minute, then twice as long at each further failure in a row, never longer than [duration]. */
internal class Retrier(private val duration: Duration) {
  private var failing = false

  var delay: Duration = duration
    private set

  fun reset() = apply {
    failing = false
    delay = duration
  }

  fun retry() = apply {
    delay = minOf(if (failing) delay * 2 else 1.minutes, duration)
    failing = true
  }
}
