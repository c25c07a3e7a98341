/*
 * Fetches the remote config options and publishes them on the message bus under
 * REMOTE_CONFIG_OPTIONS_UPDATED. Each call returns whether it succeeded, together with the delay
 * the retrier reports. The mutex serializes calls, so concurrent callers cannot interleave fetches
 * or touch the retrier's state at the same time.
 */
package com.jetbrains.fus.reporting.defaults.config

import com.jetbrains.fus.reporting.FusLoggerFactory
import com.jetbrains.fus.reporting.Logger
import com.jetbrains.fus.reporting.MessageBus
import com.jetbrains.fus.reporting.REMOTE_CONFIG_OPTIONS_UPDATED
import com.jetbrains.fus.reporting.RemoteConfig
import com.jetbrains.fus.reporting.defaults.MetadataUpdateDelay
import com.jetbrains.fus.reporting.defaults.retry.Retrier
import kotlin.time.Duration
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class RemoteOptionsUpdater(
  private val remoteConfig: RemoteConfig,
  private val messageBus: MessageBus,
  loggerFactory: FusLoggerFactory,
  metadataUpdateDelay: MetadataUpdateDelay,
) {
  private val log: Logger = loggerFactory.getLogger(RemoteOptionsUpdater::class.qualifiedName!!)
  private val mutex = Mutex()
  private val retrier = Retrier(metadataUpdateDelay.duration)

  /**
   * Any exception from fetching or publishing counts as failure and takes the delay from
   * retrier.retry(). Success takes it from retrier.reset() instead. The logged message omits the
   * exception itself.
   */
  suspend fun notifyRemoteConfigUpdate(): Pair<Boolean, Duration> = mutex.withLock {
    try {
      val options = remoteConfig.provideOptions()
      messageBus.publish(REMOTE_CONFIG_OPTIONS_UPDATED, options)
    } catch (e: Exception) {
      log.error("Unable to get config options")
      return false to retrier.retry().delay
    }
    return true to retrier.reset().delay
  }
}
